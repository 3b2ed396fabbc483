/*
 * Callback invoked with the handle when it has joined.
 */
package com.zenvolio.service.camera.webrtc.janus;

interface OnJoined {
    void onJoined(final JanusHandle jh);
}
