// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit, which can't be had here; written
// from the app's calls. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
