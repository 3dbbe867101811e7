// Stand-in for Fabric's io.fabric.sdk.android.Kit, which can't be had here; written from the app's
// calls. The base type of what Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
