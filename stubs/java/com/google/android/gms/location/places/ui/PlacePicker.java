// Stand-in for Google Play services' Places PlacePicker, which can't be had here; written from the
// app's calls. The builder's intent asks for the Play services picker (under Robolectric it is only
// recorded; on a device without the picker startActivity throws ActivityNotFoundException). A
// result intent carries the picked place as extras: "place_name" (String), "place_lat" and
// "place_lng" (double); getPlace reads them back, or gives null when they are missing.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_NAME = "place_name";
    private static final String EXTRA_LAT = "place_lat";
    private static final String EXTRA_LNG = "place_lng";

    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra(EXTRA_LAT) || !data.hasExtra(EXTRA_LNG)) {
            return null;
        }
        final String name = data.getStringExtra(EXTRA_NAME);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0));
        return new Place() {
            public CharSequence getName() {
                return name;
            }

            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String toString() {
                return name + " " + latLng;
            }
        };
    }

    public static class IntentBuilder {

        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE).setPackage("com.google.android.gms");
        }
    }
}
