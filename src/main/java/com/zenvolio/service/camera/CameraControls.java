/*
 * Defines camera operations addressed by camera number: starting and stopping recording, and
 * attaching or detaching a streaming surface. It also covers media requests with their listeners
 * and the stored media path. Camera identifiers are single-bit flags.
 */
package com.zenvolio.service.camera;

import android.view.Surface;

public interface CameraControls {
	/**
	 * Each value is a distinct power of two, so cameras can be OR-ed into one mask, for example
	 * FRONT | REAR = 3.
	 */
	public static final int CAMERA_EXT_FRONT = 1;
	public static final int CAMERA_EXT_REAR = 2;
	public static final int CAMERA_EXT_LEFT = 4;
	public static final int CAMERA_EXT_RIGHT = 8;
	public static final int CAMERA_EXT_DRIVER = 16;
	public static final int CAMERA_INT_FRONT = 32;

	public static final int MEDIA_TYPE_PICTURE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;

	public boolean startRecording(int cameraNum, RecordParams params);
	public boolean stopRecording(int cameraNum);

	public boolean startStreaming(int cameraNum, Surface surface);
	public boolean stopStreaming(int cameraNum, Surface surface);

	public void registerMediaRequestListener(MediaRequestListener mediaRequestListener);
	public void unregisterMediaRequestListener(MediaRequestListener listener);
	public void requestMedia(MediaRequest mediaRequest);

	public String getStoredMediaPath();

	/**
	 * Closes the cameras that are open but neither streaming nor recording.
	 */
	public void closeCameras();

	/**
	 * Error codes 0 to 2 are distinct from the media type codes only by where they are used.
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 0;
	public final static int MEDIA_ERROR_UNAVAILABLE = 1;
	public final static int MEDIA_ERROR_DURATION_EXCEEDS_RECORD_LENGTH = 2;
}
