/*
 * Routes messages posted to this handler to a NetworkCallback, choosing success, failure or
 * runnable delivery from the message's what code and passing its obj along.
 */
package com.jalbevo.uspdhub.handler;

import android.os.Handler;
import android.os.Message;

import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.utils.Constants;

public class USPDhubHandler extends Handler {
    /**
     * May be null; every branch checks it, so messages that arrive with no callback set are
     * dropped.
     */
    private NetworkCallback<Object> callback;

    /**
     * Constructor
     *
     * @param callback callback for success and failure response
     */
    public USPDhubHandler(NetworkCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == Constants.SUCCESS) {
            // success
            Object object = msg.obj;
            if (callback != null)
                callback.onSuccess(object);
        } else if (msg.what == Constants.FAILURE) {
            // failure
            Object object = msg.obj;
            if (callback != null)
                callback.onFailure(object.toString());
        } else if (msg.what == Constants.RUNABLE) {
            // Runnable
            Object object = msg.obj;
            // Here obj must be a Runnable, or the cast throws ClassCastException.
            if (callback != null)
                callback.onRunable((Runnable) object);
        }
    }
}
