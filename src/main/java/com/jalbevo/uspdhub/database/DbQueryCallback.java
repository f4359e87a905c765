package com.jalbevo.uspdhub.database;

/**
 * Receives the result of a DatabaseQueryManager request on the main thread. requestCode is the
 * tag the caller passed with the request, so one callback can serve several requests.
 */
public interface DbQueryCallback<T> {

    /**
     * result can be null, for example from getAboutUs for a profile whose about-us page is not
     * stored.
     */
    void onQueryCompleted(int requestCode, T result);

    /**
     * errorMessage is the same generic text for every failure; the cause is only printed to the
     * log.
     */
    void onQueryResultsFailed(int requestCode, String errorMessage);
}
