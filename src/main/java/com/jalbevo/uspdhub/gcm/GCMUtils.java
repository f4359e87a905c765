package com.jalbevo.uspdhub.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalbevo.uspdhub.utils.LogUtils;

/**
 * Helpers shared by the GCM classes.
 */
public final class GCMUtils {

    private static final String TAG = "GCMUtils";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GCMUtils() {
    }

    /**
     * Shows a GCM status message (unregistered, errors, deleted messages) as a toast. The GCM
     * callbacks run on the service's worker thread, so the toast is posted to the main thread.
     */
    public static void displayMessage(final Context context, final String message) {
        LogUtils.LOGI(TAG, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on the context passed
                // in still being alive.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
