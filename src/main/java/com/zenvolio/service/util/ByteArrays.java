package com.zenvolio.service.util;

/**
 * Helpers on byte arrays.
 */
public class ByteArrays {

	private ByteArrays() {
	}

	/**
	 * True when pattern occurs in data as a contiguous run of bytes. A null array never matches;
	 * an empty pattern matches any data.
	 */
	public static boolean contains(byte[] data, byte[] pattern) {
		if (data == null || pattern == null) {
			return false;
		}
		outer: for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Copies data[from] up to (not including) data[to].
	 */
	public static byte[] copyRange(byte[] data, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(data, from, result, 0, to - from);
		return result;
	}
}
