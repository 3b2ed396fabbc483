/*
 * Stand-in for org.webrtc.voiceengine.WebRtcAudioUtils, part of WebRTC's legacy Android audio layer,
 * which io.github.webrtc-sdk:android (the WebRTC library in use) no longer has. It keeps the settings;
 * the app publishes video only, so no audio device reads them.
 */
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    private static volatile boolean webRtcBasedAcousticEchoCanceler;
    private static volatile boolean webRtcBasedAutomaticGainControl;
    private static volatile boolean webRtcBasedNoiseSuppressor;

    /**
     * True uses WebRTC's echo canceller instead of the device's built-in one.
     */
    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    /**
     * True uses WebRTC's gain control instead of the device's built-in one.
     */
    public static void setWebRtcBasedAutomaticGainControl(boolean enable) {
        webRtcBasedAutomaticGainControl = enable;
    }

    /**
     * True uses WebRTC's noise suppressor instead of the device's built-in one.
     */
    public static void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }
}
