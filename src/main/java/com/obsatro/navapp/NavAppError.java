package com.obsatro.navapp;

/**
 * An error reported to the {@link ErrorCallback}, e.g. NavApp is not installed or its API service
 * went away.
 */
public class NavAppError {

    private final String mErrorMessage;

    public NavAppError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "NavAppError[" + mErrorMessage + "]";
    }
}
