/*
 * Callback contract that reports a typed result, an error message, or a Runnable.
 */
package com.jalbevo.uspdhub.network;

public interface NetworkCallback<T> {

    void onSuccess(T entries);

    void onFailure(String error);

    void onRunable(java.lang.Runnable runable);

}
