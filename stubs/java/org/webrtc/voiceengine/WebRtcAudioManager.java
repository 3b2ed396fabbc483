/*
 * Stand-in for org.webrtc.voiceengine.WebRtcAudioManager, part of WebRTC's legacy Android audio layer,
 * which io.github.webrtc-sdk:android (the WebRTC library in use) no longer has. It keeps the setting;
 * the app publishes video only, so no audio device reads it.
 */
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    /**
     * True keeps OpenSL ES audio off even on devices that support it.
     */
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
