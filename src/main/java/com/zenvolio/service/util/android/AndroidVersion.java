package com.zenvolio.service.util.android;

import android.os.Build;

/**
 * Checks of the Android API level the application runs on.
 */
public class AndroidVersion {

	private AndroidVersion() {
	}

	/**
	 * True when the device runs the given API level or a later one.
	 */
	public static boolean isAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	public static boolean isSdkAtLeast(int apiLevel) {
		return isAtLeast(apiLevel);
	}

	public static boolean checkApiLevel(int apiLevel) {
		return isAtLeast(apiLevel);
	}

	/**
	 * True when the device runs an API level older than the given one.
	 */
	public static boolean isBelow(int apiLevel) {
		return Build.VERSION.SDK_INT < apiLevel;
	}

	public static boolean isBefore(int apiLevel) {
		return isBelow(apiLevel);
	}

	/**
	 * Notification.Builder exists from API 11 (Honeycomb).
	 */
	public static boolean isNotificationSupported() {
		return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	/**
	 * The uncradled (remote device disconnected) notification is built with Notification.Builder.
	 */
	public static boolean isSupported() {
		return isNotificationSupported();
	}

	/**
	 * The touch interceptor uses a TYPE_PHONE overlay window, which apps may no longer add from
	 * API 26 (Oreo).
	 */
	public static boolean supportsTouchInterceptor() {
		return isBelow(Build.VERSION_CODES.O);
	}

	/**
	 * Wake locks are available on every API level the application runs on.
	 */
	public static boolean supportsWakeLocks() {
		return isAtLeast(Build.VERSION_CODES.BASE);
	}
}
