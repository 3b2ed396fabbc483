package com.obsatro.navapp;

/**
 * Receives the errors of a {@link NavAppClient}, e.g. when NavApp is not installed or the connection
 * to it is lost. After an error the client answers no more requests.
 */
public interface ErrorCallback {

    void onError(NavAppError error);
}
