// Stand-in for Fabric's io.fabric.sdk.android.Fabric, which can't be had here; written from the
// app's calls. Initialising only logs the kits; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        Log.d("Fabric", "with " + kits.length + " kit(s) (stand-in: nothing is reported)");
    }
}
