package com.obsatro.ttgofleet.authsdk;

import androidx.annotation.NonNull;

/**
 * A listener to receive authentication status callbacks
 */
public interface AuthenticationStatusListener {

    /**
     * These values are repeated in Companion, and both sets must stay equal.
     */
    int AUTHORIZED = 0;
    int TOKEN_NOT_SET = 1;
    int ERROR_INVALID_TOKEN = 2;
    int ERROR_NOT_CONNECTED = 3;
    int ERROR_INTERNET_CONNECTION_FAILED = 4;

    /**
     * Called when a token authentication status changes.
     * @param status new status, one of the constants above
     */
    void onAuthenticationStatusChanged(int status);

    /**
     * Companion object to allow usages like: <pre>Companion.AUTHORIZED</pre>.
     */
    final class Companion {
        public static final int AUTHORIZED = 0;
        public static final int TOKEN_NOT_SET = 1;
        public static final int ERROR_INVALID_TOKEN = 2;
        public static final int ERROR_NOT_CONNECTED = 3;
        public static final int ERROR_INTERNET_CONNECTION_FAILED = 4;

        /**
         * The only instance, since the constructor is private. It is exposed through the interface
         * field instance.
         */
        static final AuthenticationStatusListener.Companion INSTANCE = new AuthenticationStatusListener.Companion();

        private Companion() {}
    }

    // Instance of the Companion object.
    @NonNull
    Companion instance = Companion.INSTANCE;
}
