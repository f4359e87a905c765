// Stand-in for the old GCM client library (gcm.jar), which no registry serves: registration, kept in the library's own SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the app for push messages. Google's push service can't be reached here, so register()
 * makes the registration id itself and hands it back the way that service would: a REGISTRATION
 * broadcast to the app's own package with the id in "registration_id". The app's
 * GCMBroadcastReceiver then passes it to its GCMBaseIntentService, which stores it and calls
 * onRegistered.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Checks that the device can receive push messages. The registration above needs nothing but
     * the app's own broadcasts, so every device qualifies and nothing is thrown.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Starts a registration for the given sender ids. The answer arrives asynchronously as a
     * REGISTRATION broadcast.
     */
    public static void register(Context context, String... senderIds) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /**
     * The stored registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        // The id survives app updates here; the library's returns "" once the app version changes.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // This has no expiry, unlike the library's, which lapses.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /**
     * Records whether the app's own server has been told the registration id.
     */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /**
     * Stores the id handed over by a REGISTRATION broadcast (GCMBaseIntentService).
     */
    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
