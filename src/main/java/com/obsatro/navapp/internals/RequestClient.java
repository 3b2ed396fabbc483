package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;

/**
 * A connection to the API service of NavApp: it sends API requests and hands the replies to the
 * registered {@link ClientRequestCallback}.
 */
public interface RequestClient {

    /**
     * Receives the replies of NavApp and the loss of the connection.
     */
    public interface ClientRequestCallback {
        /**
         * The connection failed or was lost; no further replies follow.
         */
        void onError();

        /**
         * A reply from NavApp, delivered on the thread that created the client.
         */
        void onReply(ApiMessage reply);
    }

    /**
     * Starts the connection to the API service.
     */
    void init();

    /**
     * Ends the connection; requests sent after this are dropped.
     */
    void close();

    void registerClientRequestCallback(ClientRequestCallback callback);

    /**
     * Sends a request; one made before the connection is up is sent once it is.
     */
    void serviceRequest(ApiMessage request);
}
