/*
 * Debug-log passthrough to Log.d, switched by the compile-time LOGGING constant, which is true.
 */
package com.selnovia.colordatingnew;

import android.util.Log;

class MyLog{

    private static final boolean LOGGING = true;

    public static void d(String tag, String msg) {
        if (LOGGING) {
            Log.d(tag, msg);
        }
    }
}
