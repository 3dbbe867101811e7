// Stand-in for Google Play services' Places Place, which can't be had here; written from the app's
// calls. PlacePicker.getPlace gives one back from a picker result.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    LatLng getLatLng();
}
