/*
 * Static helpers for views and time: one unhooks and clears an ImageView's images, and one lazily
 * builds a single shared date format for server timestamps, which it reads as GMT.
 */
package com.selnovia.colordatingnew;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ColorHelper {

    private static DateFormat localDateFormat;

    // Frees the drawables of an ImageView whose image is not needed anymore
    static void releaseImageView (ImageView iv) {
        try {
            Drawable d = iv.getDrawable();
            if (d != null) {
                // Unhooks the old drawable from the view before the view's images are set to null.
                d.setCallback(null);
            }

            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(null);
            iv.setImageBitmap(null);
        } catch (Exception e) {

        }
    }

    static DateFormat getLocalDateFormat() {
        if (localDateFormat == null) {
            // The pattern has no zone, so setting GMT makes the timestamps read as UTC;
            // Locale.ENGLISH keeps parsing the same whatever the device locale.
            localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            localDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        return localDateFormat;
    }
}
