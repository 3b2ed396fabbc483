/*
 * Plain record pairing a handle's ids and display text with its join, remote-JSEP and leave
 * callbacks.
 */
package com.zenvolio.service.camera.webrtc.janus;

import java.math.BigInteger;

public class JanusHandle {
    public BigInteger handleId;
    public BigInteger feedId;
    public String display;
    public OnJoined onJoined;
    public OnRemoteJsep onRemoteJsep;
    public OnLeft onLeaving;
}
