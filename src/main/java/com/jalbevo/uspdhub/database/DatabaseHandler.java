package com.jalbevo.uspdhub.database;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalbevo.uspdhub.utils.Constants;

/**
 * Carries one database result from the worker thread to the main thread and hands it to the
 * callback together with the request tag: what QUERY_SUCCESS calls onQueryCompleted, what
 * QUERY_FAILURE calls onQueryResultsFailed. A null callback ignores both.
 */
public class DatabaseHandler extends Handler {

    private int requestTag;
    /**
     * One handler serves one request, so the tag and the callback never change after construction.
     */
    private DbQueryCallback<Object> callback;

    public DatabaseHandler(int requestTag, DbQueryCallback<Object> callback) {
        // Bound to the main looper, so it also works when created on a thread without a Looper.
        super(Looper.getMainLooper());
        this.requestTag = requestTag;
        this.callback = callback;
    }

    /**
     * Called by USPDhubDB on the worker thread when the query has finished.
     */
    public void onSuccess(Object result) {
        // obtainMessage targets this handler, so sendToTarget runs handleMessage on the main
        // thread with the result in obj.
        obtainMessage(Constants.QUERY_SUCCESS, result).sendToTarget();
    }

    /**
     * Called by USPDhubDB on the worker thread when the query failed.
     */
    public void onFailure(String message) {
        obtainMessage(Constants.QUERY_FAILURE, message).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A request made without a callback still runs; only its result is dropped.
        if (callback == null) {
            return;
        }
        // Messages with any other what value are ignored.
        if (msg.what == Constants.QUERY_SUCCESS) {
            callback.onQueryCompleted(requestTag, msg.obj);
        } else if (msg.what == Constants.QUERY_FAILURE) {
            // String.valueOf turns a null message into the text "null".
            callback.onQueryResultsFailed(requestTag, String.valueOf(msg.obj));
        }
    }
}
