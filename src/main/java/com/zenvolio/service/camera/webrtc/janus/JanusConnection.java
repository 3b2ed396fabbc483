/*
 * Plain mutable state for one WebRTC peer connection: the connection itself with its observers and
 * constraints, the local video track with its capturers and sources, a list of pending remote ICE
 * candidates, and maps from track id and from mid to camera number. There are no methods, so
 * callers keep every field consistent.
 */
package com.zenvolio.service.camera.webrtc.janus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class JanusConnection {

    public VideoTrack videoTrack;
    public List<VideoCapturer> videoCapturers;
    public PeerConnection peerConnection;
    public List<IceCandidate> pendingRemoteIceCandidates = new ArrayList<IceCandidate>();
    public final List<VideoSource> videoSources = new ArrayList<>();

    public BigInteger handleId;
    public boolean type;
    public boolean closed;
    public boolean error;
    public MediaConstraints pcConstraints;
    public PeerConnectionClient.PCObserver pcObserver;
    public PeerConnectionClient.SDPObserver sdpObserver;
    public MediaConstraints sdpMediaConstraints;
    public int publishedCameraMask;
    public final LinkedHashMap<String, Integer> trackCameras = new LinkedHashMap<>();
    /**
     * Unlike trackCameras this map is not final, so it can be replaced whole. Both are
     * LinkedHashMaps and iterate in insertion order.
     */
    public LinkedHashMap<String, Integer> midCameras = new LinkedHashMap<>();
    public int captureWidth;
    public int captureHeight;
    public int captureFps;
}
