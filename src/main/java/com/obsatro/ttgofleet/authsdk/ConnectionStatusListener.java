package com.obsatro.ttgofleet.authsdk;

import androidx.annotation.NonNull;

/**
 * A listener to receive connection status callbacks
 */
public interface ConnectionStatusListener {

    /**
     * These values are repeated in Companion, and both sets must stay equal.
     */
    int CONNECTED = 0;
    int DISCONNECTED = 1;
    int ERROR_MULTIPLE_CONNECTIONS = 2;
    int ERROR_NO_SERVICE_FOUND = 3;

    /**
     * Called when a connection status changes.
     * @param status new status, one of the constants above
     */
    void onConnectionStatusChanged(int status);

    /**
     * Companion object to allow usages like: <pre>Companion.CONNECTED</pre>.
     */
    final class Companion {
        public static final int CONNECTED = 0;
        public static final int DISCONNECTED = 1;
        public static final int ERROR_MULTIPLE_CONNECTIONS = 2;
        public static final int ERROR_NO_SERVICE_FOUND = 3;

        /**
         * The only instance, since the constructor is private. It is exposed through the interface
         * field instance.
         */
        static final ConnectionStatusListener.Companion INSTANCE = new ConnectionStatusListener.Companion();

        private Companion() {}
    }

    // Instance of the Companion object.
    @NonNull
    Companion instance = Companion.INSTANCE;
}
