/*
 * Helpers for camera bit ids: splitting a mask into its camera ids and looking up a camera's
 * display name from Android resources.
 */
package com.zenvolio.service.camera;

import android.content.res.Resources;

import com.zenvolio.service.R;

import java.util.Vector;

public class CameraUtils {

	/**
	 * Returns the set bits among 1, 2, 4, 8 and 16 as Integers in ascending order, ignoring other
	 * bits; mask 13 gives [1, 4, 8].
	 */
	public static Vector getCamerasFromMask(int mask) {

		Vector cameras = new Vector();

		if ((mask & 1) == 1) {
			cameras.add(1);
		}

		if ((mask & 2) == 2) {
			cameras.add(2);
		}

		if ((mask & 4) == 4) {
			cameras.add(4);
		}

		if ((mask & 8) == 8) {
			cameras.add(8);
		}

		if ((mask & 16) == 16) {
			cameras.add(16);
		}

		return cameras;
	}

	/**
	 * Display name of a camera, e.g. the front camera (1) gives the text of cameraExtFront.
	 */
	public static String getCameraName(Camera camera, Resources resources) {
		switch (camera.getCameraNum()) {
		case CameraControls.CAMERA_EXT_FRONT:
			return resources.getString(R.string.cameraExtFront);
		case CameraControls.CAMERA_EXT_REAR:
			return resources.getString(R.string.cameraExtRear);
		case CameraControls.CAMERA_EXT_LEFT:
			return resources.getString(R.string.cameraExtLeft);
		case CameraControls.CAMERA_EXT_RIGHT:
			return resources.getString(R.string.cameraExtRight);
		case CameraControls.CAMERA_EXT_DRIVER:
			return resources.getString(R.string.cameraExtDriver);
		default:
			// Other numbers use the cameraNumber format string with the number as its argument.
			return resources.getString(R.string.cameraNumber, camera.getCameraNum());
		}
	}

}
