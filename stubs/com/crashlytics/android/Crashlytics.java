// Stand-in for the Crashlytics crash-reporting kit, a library that can't be had here; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit handed to Fabric.with. Crash reporting is an outside service, so this
 * stand-in does nothing.
 */
public class Crashlytics extends Kit {
}
