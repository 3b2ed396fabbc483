package com.zenvolio.service.util.delta;

/**
 * JNI wrapper for the native bspatch implementation.
 */

public class DeltaPatcher {

	/**
	 * Builds newPath from oldPath and patchPath (bspatch's order: old, new, patch); returns 0 on
	 * success, another code from the native code on failure.
	 */
	public native static int bspatch(String oldPath, String newPath, String patchPath);
}
