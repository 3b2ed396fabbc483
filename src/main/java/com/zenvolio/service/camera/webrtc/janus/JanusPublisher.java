/*
 * Tracks one camera's publishing progress through the states in State, together with its handle
 * and feed ids, offer and timing bookkeeping, an attempt counter and queued ICE candidates.
 * Callers set every state through setState and no transition is checked here; resetPublishState is
 * the only method that changes several fields at once. Camera number and capturer are read through
 * to the wrapped LiveFeedCamera.
 */
package com.zenvolio.service.camera.webrtc.janus;

import com.zenvolio.service.camera.webrtc.LiveFeedCamera;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.VideoCapturer;

public class JanusPublisher {

    private final LiveFeedCamera camera;
    private State state = State.IDLE;
    private BigInteger handleId;
    private BigInteger feedId;
    private long publishRequestedAt;
    private long lastPublishAttemptAt;
    private int publishAttempts;
    private boolean localOfferSent;
    private final List<IceCandidate> pendingCandidates = new ArrayList<>();
    private long publishTime;

    public JanusPublisher(final LiveFeedCamera camera) {
        this.camera = camera;
    }

    public int getCameraNum() { return camera.getCameraNum(); }
    public BigInteger getFeedId() { return feedId; }
    public void setFeedId(BigInteger id) { this.feedId = id; }
    public BigInteger getHandleId() { return handleId; }
    public void setHandleId(BigInteger id) { this.handleId = id; }
    public VideoCapturer getVideoCapturer() { return camera.getVideoCapturer(); }
    /**
     * True in either PUBLISHING or PUBLISHED; false in FAILED and in every state before
     * PUBLISHING.
     */
    public boolean isPublishing() { return state == State.PUBLISHING || state == State.PUBLISHED; }

    /**
     * Falls back to JOINED, not IDLE, and keeps handleId, feedId, publishTime,
     * lastPublishAttemptAt and the attempt count; call resetPublishAttempts separately to zero the
     * counter.
     */
    public void resetPublishState() {
        state = State.JOINED;
        localOfferSent = false;
        publishRequestedAt = 0;
        pendingCandidates.clear();
    }

    public long getPublishRequestedAt() { return publishRequestedAt; }
    public void setPublishRequestedAt(long publishRequestedAt) { this.publishRequestedAt = publishRequestedAt; }
    public long getLastPublishAttemptAt() { return lastPublishAttemptAt; }
    public void setLastPublishAttemptAt(long lastPublishAttemptAt) { this.lastPublishAttemptAt = lastPublishAttemptAt; }
    public boolean isLocalOfferSent() { return localOfferSent; }
    public void setLocalOfferSent(boolean localOfferSent) { this.localOfferSent = localOfferSent; }
    /**
     * Returns the live list, not a copy, so callers add and drain candidates in place and
     * resetPublishState empties what they hold.
     */
    public List<IceCandidate> getPendingCandidates() { return pendingCandidates; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
    public long getPublishTime() { return publishTime; }
    public void setPublishTime(long publishTime) { this.publishTime = publishTime; }
    public int getPublishAttempts() { return publishAttempts; }
    /**
     * Nothing else increments it; resetPublishAttempts is the only way back to zero.
     */
    public void countPublishAttempt() { this.publishAttempts++; }
    public void resetPublishAttempts() {this.publishAttempts = 0;}

    @Override
    public String toString() {
        // For example, "camera 2 (JOINED, handle null)" before a handle id has been set.
        return "camera " + getCameraNum() + " (" + state + ", handle " + handleId +")";
    }

    public enum State {
        IDLE,
        ATTACHING,
        JOINING,
        JOINED,
        PUBLISHING,
        PUBLISHED,
        FAILED
    }
}
