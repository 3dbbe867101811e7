// Stand-in for Google Play services' App Indexing AppIndex, which can't be had here; written from
// the app's calls. Starting and ending a view is only logged.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static class AppIndexApi {

        public static void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        public static void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    }
}
