/*
 * Handle departure callbacks: leaving, hangup, and room destruction without a handle.
 */
package com.zenvolio.service.camera.webrtc.janus;

interface OnLeft {
    void roomDestroyed();
    void onLeft(final JanusHandle jh);
    void onHangup(final JanusHandle jh);
}
