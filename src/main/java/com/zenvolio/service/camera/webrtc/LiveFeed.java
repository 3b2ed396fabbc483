/*
 * Immutable serializable description of one live-feed session: room ID, join passphrase, camera
 * mask and start time. WebRTCLiveFeed.start takes its room ID and passes the whole object to
 * JanusServer.connect.
 */
package com.zenvolio.service.camera.webrtc;

import java.io.Serializable;

public class LiveFeed implements Serializable {

	/**
	 * The fixed ID keeps serialized instances readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 2546976098410090219L;

	private final int liveFeedCameraMask;
	private final String roomId;
	private final String joinPassphrase;
	private final long startTime;

	public LiveFeed(final String roomId, final String joinPassphrase, final int liveFeedCameraMask,
					final long startTime) {
		this.roomId = roomId;
		this.joinPassphrase = joinPassphrase;
		this.liveFeedCameraMask = liveFeedCameraMask;
		this.startTime = startTime;
	}

	public String getJoinPassphrase() {
		return joinPassphrase;
	}

	public int getLiveFeedCameraMask() {
		return liveFeedCameraMask;
	}

	public String getRoomId() {
		return roomId;
	}

	public long getStartTime() {
		return startTime;
	}
}
