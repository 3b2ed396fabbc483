/*
 * Events keyed by camera handle: the publisher joining or receiving a remote JSEP, remote
 * participants joining or leaving, and hangups, plus a room destruction notice that carries no
 * handle.
 */
package com.zenvolio.service.camera.webrtc.janus;

import java.math.BigInteger;

import org.json.JSONObject;

public interface JanusRTCInterface {
    void onPublisherJoined(BigInteger cameraHandle);
    void onPublisherRemoteJsep(BigInteger cameraHandle, JSONObject jsep);
    void onRemoteParticipantJoined(BigInteger cameraHandle);
    void onRemoteParticipantLeft(BigInteger cameraHandle);
    void onHangup(BigInteger cameraHandle);
    void roomDestroyed();
}
