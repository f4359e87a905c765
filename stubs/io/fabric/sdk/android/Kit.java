// Stand-in for Fabric's Kit, a library that can't be had here.
package io.fabric.sdk.android;

/**
 * Base of the kits given to Fabric.with.
 */
public abstract class Kit {
}
