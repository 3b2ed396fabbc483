/*
 * Converts numbers and byte arrays to hexadecimal text and parses such text back into bytes. The
 * fixed-width toHex overloads all feed appendHex with the digit count of their type, while
 * toSpacedHex formats bytes in uppercase through Integer.toHexString.
 */
package com.zenvolio.service.util.protocol;

public class HexUtil {

	private static final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f' };

	/**
	 * Writes the low digits nibbles of l, most significant first: l = 0x1A3 gives "01a3" with 4
	 * digits and "a3" with 2, so higher nibbles are dropped silently.
	 */
	public static StringBuffer appendHex(long l, int digits, StringBuffer buf) {
		if ((digits > 16) || (digits <= 0)) {
			throw new IllegalArgumentException("hex digits should be ]0, 16]");
		}
		for (int i = digits - 1; i >= 0; --i) {
			buf.append(hexDigits[(int) (l >> (4 * i)) & 0xF]);
		}
		return buf;
	}

	public static String toHex(long l, int digits) {
		return appendHex(l, digits, new StringBuffer(digits)).toString();
	}

	public static String toHex(long l) {
		return toHex(l, 16);
	}

	public static String toHex(int i) {
		return toHex(i, 8);
	}

	public static String toHex(char c) {
		return toHex(c, 4);
	}

	public static String toHex(short s) {
		return toHex(s, 4);
	}

	/**
	 * The byte is sign-extended to long, but only two nibbles are read, so (byte) -1 gives "ff".
	 */
	public static String toHex(byte b) {
		return toHex(b, 2);
	}

	public static String toHex(byte[] b, int offset, int length) {
		StringBuffer ret = new StringBuffer(length * 2);
		// Stops at the array end, so an oversized length yields fewer digits instead of an
		// exception.
		while ((offset < b.length) && (length > 0)) {
			appendHex(b[offset], 2, ret);
			length--;
			offset++;
		}
		return ret.toString();
	}

	public static String toHex(byte[] b) {
		return toHex(b, 0, b.length);
	}

	public static String toSpacedHex(byte[] b, int offset, int length, boolean spaced) {
		StringBuffer ret = new StringBuffer(length * 2);
		int end = offset + length;
		while (offset < end) {
			int i = b[offset++] & 0xFF;
			if (i < 16) {
				ret.append('0');
			}
			ret.append(Integer.toHexString(i));
			// Every byte, the last one too, gets a trailing space: {0x0A, 0xFF} gives "0A FF ".
			if (spaced) {
				ret.append(" ");
			}
		}
		return ret.toString().toUpperCase();
	}

	public static String toSpacedHex(byte[] b, boolean spaced) {
		return toSpacedHex(b, 0, b.length, spaced);
	}

	public static String toUpperHex(byte[] b) {
		return toSpacedHex(b, false);
	}

	/**
	 * Spaces are stripped before pairing, so "0A FF" and "0AFF" give the same two bytes; an odd
	 * count of non-space characters makes the last substring run past the end and throw.
	 */
	public static byte[] fromHex(String s) {
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < s.length(); j++) {
			char c = s.charAt(j);
			if (c != ' ') {
				sb.append(c);
			}
		}
		s = sb.toString();
		byte[] data = new byte[s.length() / 2];
		int counter = 0;
		for (int i = 0; i < s.length(); i += 2) {
			String byteString = s.substring(i, i + 2);
			data[counter++] = (byte) Integer.parseInt(byteString, 16);
		}
		return data;
	}

}
