// Stand-in for the Fabric SDK, a library that can't be had here; it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point that starts the given kits. The kits report to an outside service, so this stand-in
 * does nothing.
 */
public class Fabric {

    /**
     * Returns void here; Fabric's own returns a Fabric.
     */
    public static void with(Context context, Kit... kits) {
    }
}
