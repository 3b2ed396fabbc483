package com.zenvolio.service.util.delta;

/**
 * JNI wrapper for the native bspatch implementation.
 */

public class DeltaPatcher {

	/**
	 * Builds newPath from oldPath and patchPath; the result code comes from native code.
	 */
	public native static int bspatch(String oldPath, String patchPath, String newPath);
}
