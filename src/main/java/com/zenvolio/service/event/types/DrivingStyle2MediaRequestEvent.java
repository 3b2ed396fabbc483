/*
 * Describes a request for a picture or video (the MEDIA_ constants), identified by a string and
 * centered on mediaTimestamp, with a camera bitmask and a transfer reason. durationBefore and
 * durationAfter give the window around the timestamp, and getDuration returns their sum.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class DrivingStyle2MediaRequestEvent implements Event {
	private static final long serialVersionUID = 4382565016463709523L;

	public static final int MEDIA_PICTURE = 0;
	public static final int MEDIA_VIDEO = 1;

	private final String identifier;
	private final int mediaType;
	private final long mediaTimestamp;
	private final int durationBefore;
	private final int durationAfter;
	private final int cameraMask;
	private final String transferReason;

	/**
	 * Short form that sets both durations to 0, so getDuration() returns 0.
	 */
	public DrivingStyle2MediaRequestEvent(String identifier, int mediaType, long mediaTimestamp, int cameraMask, String transferReason) {
		this(identifier, mediaType, mediaTimestamp, 0, 0, cameraMask, transferReason);
	}

	public DrivingStyle2MediaRequestEvent(String identifier, int mediaType, long mediaTimestamp, int durationBefore, int durationAfter, int cameraMask, String transferReason) {
		this.identifier = identifier;
		this.mediaType = mediaType;
		this.mediaTimestamp = mediaTimestamp;
		this.durationBefore = durationBefore;
		this.durationAfter = durationAfter;
		this.cameraMask = cameraMask;
		this.transferReason = transferReason;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getMediaType() {
		return mediaType;
	}

	public long getMediaTimestamp() {
		return mediaTimestamp;
	}

	/**
	 * Example: 5 before and 10 after give 15. The int sum is not checked for overflow.
	 */
	public int getDuration() {
		return durationBefore + durationAfter;
	}

	public int getDurationBefore() {
		return durationBefore;
	}

	public int getDurationAfter() {
		return durationAfter;
	}

	public int getCameraMask() {
		return cameraMask;
	}

	public String getTransferReason() {
		return transferReason;
	}
}
