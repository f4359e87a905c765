// Stand-in for the old GCM client library (gcm.jar), which no registry serves: the receiver of the push service's broadcasts.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the REGISTRATION and RECEIVE broadcasts and hands each one, unchanged, to the app's
 * GCMBaseIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Takes no wake lock, unlike the library's receiver.
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
    }

    /**
     * Name of the service that handles the broadcasts; by default the class GCMIntentService in
     * the app's package.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
