// Stand-in for the old GCM client library (gcm.jar), which no registry serves: the service that turns the push broadcasts into callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Handles the intents that GCMBroadcastReceiver passes on, one at a time on a worker thread: a
 * REGISTRATION intent becomes onRegistered, and a RECEIVE intent becomes onMessage. The other
 * callbacks are declared for the app's overrides; nothing here calls them.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /**
     * @param senderIds the project ids the app registers with; they name the worker thread.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
            // A REGISTRATION intent without an id is dropped here, while the library's calls
            // onUnregistered or onError.
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
        } else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            // Every RECEIVE goes to onMessage here, while the library sends a deleted_messages one
            // to onDeletedMessages.
            onMessage(context, intent);
        }
    }

    /** The device got a registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The device is no longer registered; registrationId is the id it had. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A push message arrived; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The server dropped total messages that could not be delivered. */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** A registration failed for good. */
    protected abstract void onError(Context context, String errorId);

    /**
     * A registration failed for a reason that may pass (the service was not available).
     *
     * @return whether the registration should be tried again. The value is not used: the only
     *         registrations here are GCMRegistrar's own, which cannot fail, so nothing retries.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
