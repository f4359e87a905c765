/*
 * Thin wrappers over FlurryAgent for sessions and event logging. startSession opens a session with
 * the API key from string resources, then tags it with the app's versionName; stopSession ends it.
 * Timed events started by startEventSession are closed by stopEventSession with the same name.
 */
package com.jalbevo.uspdhub.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.flurry.android.FlurryAgent;
import com.jalbevo.logictreeit.R;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtils {

    public static final String TAG_FACEBOOK = "FACEBOOK";
    public static final String TAG_TWITTER = "TWITTER";

    public static void startEventSession(String eventName, String value) {

        Map<String, String> tabParams = new HashMap<String, String>();
        tabParams.put("TabName", value);
        // The trailing true makes this a timed event; both start and stop upper-case the name, so
        // "Home" and "HOME" end the same event.
        FlurryAgent.logEvent(eventName.toUpperCase(), tabParams, true);
    }

    public static void stopEventSession(String eventName) {
        FlurryAgent.endTimedEvent(eventName.toUpperCase());
    }


    public static void startSession(Context context) {

        FlurryAgent.onStartSession(context, context.getString(R.string.flurry_api_key));
        // A failure to read the version only prints a stack trace; the session opened above stays
        // open.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            FlurryAgent.setVersionName(version);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void createEvent(String eventName) {
        // This method and the next two do not upper-case the name, so those events are logged with
        // the name as given.
        FlurryAgent.logEvent(eventName);
    }


    public static void createEventWithOutSession(String eventName, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Value", value);
        FlurryAgent.logEvent(eventName, params);
    }

    public static void createShareEvent(String eventName, String type, String title) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TabName", type);
        params.put("Share Content Title", title);
        FlurryAgent.logEvent(eventName, params);
    }

    public static void createDitectionEvent(String eventName, String lat, String lng) {
        Map<String, String> params = new HashMap<>();
        params.put("LATTITUDE", lat);
        params.put("LONGITUDE", lng);
        FlurryAgent.logEvent(eventName.toUpperCase(), params);
    }

}
