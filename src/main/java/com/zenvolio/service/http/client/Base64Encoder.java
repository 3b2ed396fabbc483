package com.zenvolio.service.http.client;

/**
 * Base64 encoding (RFC 4648, with padding) as used for HTTP basic authentication.
 */
public class Base64Encoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private Base64Encoder() {
	}

	/**
	 * Returns the Base64 text of the data as ASCII bytes.
	 */
	public static byte[] encode(byte[] data) {
		byte[] out = new byte[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			int triple = (b0 << 16) | (b1 << 8) | b2;
			out[o++] = (byte) ALPHABET[(triple >> 18) & 0x3f];
			out[o++] = (byte) ALPHABET[(triple >> 12) & 0x3f];
			out[o++] = (byte) (i + 1 < data.length ? ALPHABET[(triple >> 6) & 0x3f] : '=');
			out[o++] = (byte) (i + 2 < data.length ? ALPHABET[triple & 0x3f] : '=');
		}
		return out;
	}
}
