package com.zenvolio.service.camera;

/**
 * Settings of a recording started through CameraControls.startRecording. Quality picks the
 * bitrate: 0 is 4 Mi bit/s, 1 is 2 Mi bit/s and 2 is 1 Mi bit/s.
 */
public class RecordParams {

	private final int quality;

	public RecordParams(int quality) {
		this.quality = quality;
	}

	public int getQuality() {
		return quality;
	}
}
