/*
 * Callbacks a messenger reports to: open, each incoming JSON message, errors and close.
 */
package com.zenvolio.service.camera.webrtc.janus;

import org.json.JSONObject;

public interface JanusMessageObserver {
    public void onOpen();
    public void receivedNewMessage(JSONObject msg);
    public void onError(Exception e);
    public void onClose();
}
