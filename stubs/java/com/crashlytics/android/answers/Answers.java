// Stand-in for Fabric's com.crashlytics.android.answers.Answers, which can't be had here; written
// from the app's calls. Events are only logged.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d("Answers", "purchase " + event);
    }
}
