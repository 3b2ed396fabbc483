/*
 * Holds one camera's state as a string-keyed property map that is created on the first set. Typed
 * getters cast the stored value and fall back to false, -1 or null when the key is unset. Values
 * must be stored with the matching type, or the getter's cast throws ClassCastException. The named
 * setters and flag checks are thin wrappers over setProperty and getProperty.
 */
package com.zenvolio.service.camera;

import android.view.Surface;

import java.util.HashMap;
import java.util.Vector;

public class Camera {
	public static String RANK = "rank";
	public static String HIDE_DELAY = "hide_delay";
	public static String IO = "io";
	public static String PRESENT = "present";
	public static String RESOLUTION = "resolution";
	public static String VIDEO_MODE = "video_mode";
	public static String PREVIEWING = "previewing";
	public static String RECORDING = "recording";
	public static String STREAMING_SURFACE = "streaming_surface";
	public static String MIRRORED = "mirrored";
	public static String OVERLAY_EXTRA_MASK = "overlay_extra_mask";
	public static String LIVE_STREAMING = "live_streaming";

	private HashMap cameraProperties;
	private int cameraNum;
	public Camera(int cameraNum) {
		this.cameraNum = cameraNum;
	}

	public void setProperty(String key, Object value) {
		// Lazy creation keeps cameras without properties map-free; getProperty treats the missing
		// map as every key unset.
		if (cameraProperties == null) {
			cameraProperties = new HashMap();
		}
		cameraProperties.put(key, value);
	}

	public Object getProperty(String key) {
		if(cameraProperties==null)
			return null;
		return cameraProperties.get(key);
	}

	public boolean isHighRes() {
		String resolution = (String)getProperty(RESOLUTION);
		// Only the exact, case-sensitive string "1080p" counts as high resolution.
		return resolution != null && "1080p".equals(resolution);
	}

	public boolean isVideoModePAL() {
		String videoMode = (String)getProperty(VIDEO_MODE);
		return videoMode != null && "PAL".equals(videoMode);
	}

	public boolean isPresent() {
		Boolean val = (Boolean)getProperty(PRESENT);
		return val != null ? val : false;
	}

	public boolean isRecording() {
		Boolean val = (Boolean)getProperty(RECORDING);
		return val != null ? val : false;
	}

	public boolean isStreaming() {
		Surface val = (Surface)getProperty(STREAMING_SURFACE);
		// Streaming means a Surface is stored; setStreamingSurface(null) stores null and turns
		// this false.
		return val != null;
	}

	/**
	 * Live streaming means a capturer feeds this camera's frames to a live feed.
	 */
	public boolean isLiveStreaming() {
		Boolean val = (Boolean)getProperty(LIVE_STREAMING);
		return val != null ? val : false;
	}

	public boolean isInUse() {
		// Live streaming does not count as in use; only a streaming surface or active recording
		// does.
		return isStreaming() || isRecording();
	}

	public boolean isMirrored() {
		Boolean val = (Boolean)getProperty(MIRRORED);
		return val != null ? val : false;
	}

	public int getCameraNum() {
		return cameraNum;
	}

	public int getIO() {
		Integer val = (Integer)getProperty(IO);
		// -1 is returned when no IO value has been set.
		return val != null ? val : -1;
	}

	public int getRank() {
		Integer val = (Integer)getProperty(RANK);
		return val != null ? val : -1;
	}

	public long getHideDelay() {
		Long val = (Long)getProperty(HIDE_DELAY);
		// The value must be stored as a Long; an Integer set through setProperty would fail this
		// cast.
		return val != null ? val : -1;
	}

	public Vector getOverlayExtraCameras() {
		Integer val = (Integer)getProperty(OVERLAY_EXTRA_MASK);
		// An unset mask or a mask of 0 returns null rather than an empty Vector; other values are
		// decoded by CameraUtils.
		if (val != null && val != 0) {
			return CameraUtils.getCamerasFromMask(val);
		}
		return null;
	}

	public Surface getStreamingSurface() {
		return (Surface)getProperty(STREAMING_SURFACE);
	}

	public void setPresent(boolean present) {
		setProperty(PRESENT, present);
	}

	public void setRecording(boolean recording) {
		setProperty(RECORDING, recording);
	}

	public void setStreamingSurface(Surface surface) {
		setProperty(STREAMING_SURFACE, surface);
	}

	public void setLiveStreaming(boolean liveStreaming) {
		setProperty(LIVE_STREAMING, liveStreaming);
	}
}
