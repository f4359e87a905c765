// Stand-in for the old GCM client library (gcm.jar), which no registry serves: the service that turns the push broadcasts into callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Handles the intents that GCMBroadcastReceiver passes on, one at a time on a worker thread: a
 * REGISTRATION intent becomes onRegistered, onUnregistered, onRecoverableError or onError, and a
 * RECEIVE intent becomes onMessage, or onDeletedMessages when the server dropped messages.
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
            handleRegistration(context, intent);
        } else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE);
            if (GCMConstants.VALUE_DELETED_MESSAGES.equals(messageType)) {
                String total = intent.getStringExtra(GCMConstants.EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
        } else if (GCMConstants.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            onRecoverableError(context, error);
        } else {
            onError(context, error);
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
