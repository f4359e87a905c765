/*
 * Two boolean flags that code testing them sees as fixed values.
 */
package com.jalbevo.uspdhub.utils;

public class Config {

    public static final boolean IS_PRODUCTION_SERVER = true;

    public static final boolean SHOW_LOG = false;

}
