package com.selnovia.colordatingnew;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for code with no context of its own,
 * such as UnitLocale.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
