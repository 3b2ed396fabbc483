/*
 * Pairs a transaction id with the success and error callbacks for its reply.
 */
package com.zenvolio.service.camera.webrtc.janus;

public class JanusTransaction {
    public String tid;
    public TransactionCallbackSuccess success;
    public TransactionCallbackError error;
}
