package com.zenvolio.service.util.views;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Display helpers.
 */
public class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Returns the current orientation of the screen as one of the ActivityInfo constants
	 * SCREEN_ORIENTATION_PORTRAIT (1), SCREEN_ORIENTATION_REVERSE_PORTRAIT (9),
	 * SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8), taking the
	 * natural orientation of the device into account.
	 */
	public static int getScreenSize(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);

		if (naturalPortrait) {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}
}
