// Stand-in for Google's AdWords conversion tracking (com.google.ads.conversiontracking), which
// can't be had here; written from the app's calls. Conversions are only logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.d("AdWordsConversion", conversionId + "/" + label + " value=" + value + " repeatable=" + isRepeatable);
    }
}
