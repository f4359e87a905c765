// Stand-in for the Flurry analytics SDK, a library that can't be had here; it records and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Analytics sessions and events. Analytics is an outside service, so every call here does nothing.
 */
public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }
}
