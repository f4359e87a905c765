// Stand-in for the old GCM client library (gcm.jar), which no registry serves: the intent actions and extras it uses.
package com.google.android.gcm;

/**
 * Names of the intents and extras exchanged between the push service, GCMBroadcastReceiver and
 * GCMBaseIntentService.
 */
public final class GCMConstants {

    /** Broadcast that carries the result of a register or unregister request. */
    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

    /** Broadcast that carries a push message. */
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMConstants() {
    }
}
