/*
 * Transport kinds a messenger reports through getMessengerType.
 */
package com.zenvolio.service.camera.webrtc.janus;

public enum JanusMessengerType {
    websocket,
    restful
}
