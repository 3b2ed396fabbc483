/*
 * Transport contract for string messages, optionally addressed to a handle or a handle plus feed,
 * with connect, disconnect and transport kind.
 */
package com.zenvolio.service.camera.webrtc.janus;

import java.math.BigInteger;

public interface JanusMessenger {

    void receivedMessage(final String msg);
    void sendMessage(final String msg);
    void sendMessage(final String msg, final BigInteger handleId);
    void sendMessage(final String msg, final BigInteger handleId, final BigInteger feedId);
    public JanusMessengerType getMessengerType();
    void connect();
    void disconnect();
}
