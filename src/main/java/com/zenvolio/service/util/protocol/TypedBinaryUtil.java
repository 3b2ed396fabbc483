/*
 * Encodes strings, numbers and maps as a tag byte followed by a payload, choosing the smallest
 * fitting form for each value. writeValue is the central dispatcher: it tries numeric text first,
 * then picks tiny, Latin-1, UTF-8 or gzip-compressed strings by length and character range, and
 * recurses for map entries. Byte-level output goes through ProtocolStreams, always high byte
 * first. The three map writers share copyNonEmpty and differ only in whether keys and values keep
 * their types or are forced to text.
 */
package com.zenvolio.service.util.protocol;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.text.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Utility that can encode different types to bytes. Int and Long use variable
 * number of bytes (the minimal amount to express the full number will be used),
 * strings can be encoded numerous ways (latin1 is preferred): utf8 encoded,
 * compressed or unmodified because the number of bytes they occupy is fixed. A
 * map type is also defined that holds key value pairs encoded in the same way
 * as (this) class does.
 * 
 */
public class TypedBinaryUtil {

	/**
	 * For each numeric tag the low nibble equals the number of payload bytes written after it:
	 * 0x11 carries 1 byte, 0x14 carries 4, 0x38 carries 8; the high nibble separates non-negative,
	 * negative and floating-point values.
	 */
	private static final byte TAG_BYTE_INT = 0x11;
	private static final byte TAG_SHORT_INT = 0x12;
	private static final byte TAG_INT = 0x14;
	private static final byte TAG_LONG = 0x18;

	private static final byte TAG_NEG_BYTE_INT = 0x21;
	private static final byte TAG_NEG_SHORT_INT = 0x22;
	private static final byte TAG_NEG_INT = 0x24;
	private static final byte TAG_NEG_LONG = 0x28;

	private static final byte TAG_FLOAT = 0x34;
	private static final byte TAG_DOUBLE = 0x38;

	// one byte entry count
	private static final byte TAG_MAP = (byte) 0x88;

	private static final byte TAG_TINY_STRING = (byte) 0xa0; // length encoded in 4 least significant bits (max 16
																// characters, 16 is written as 0)
	private static final byte TAG_LATIN1_STRING = (byte) 0xb0; // var size string (max 255 length)
	private static final byte TAG_UTF8_STRING = (byte) 0xb8; // var size string (max 255 bytes)
	private static final byte TAG_COMPRESSED_STRING = (byte) 0xc0; // var size string (max 65535 compressed bytes)

	private static final Logger LOG = LogManager.createLogger("util.protocol.TypedBinaryUtil");

	/**
	 * Always writes text, never numbers: empty input throws, 1 to 16 Latin-1 characters become a
	 * tiny string, 17 to 255 a Latin-1 string, shorter non-Latin-1 text goes to the UTF-8 writer,
	 * and 256 characters or more are compressed.
	 */
	public static void writeString(String s, OutputStream out) throws IOException {
		int l = s.length();
		if (l == 0) {
			throw new RuntimeException("Strings of length 0 are not permited");
		} else if (l < 256) {
			if (isLatin1(s)) {
				if (l <= 16) {
					writeTinyString(s, out);
				} else {
					writeLatin1String(s, out);
				}
			} else {
				writeUtf8String(s, out);
			}
		} else {
			writeCompressedString(s, out);
		}
	}

	/**
	 * Unlike writeString, text that parses as a number is stored as that number, so "42" becomes
	 * 0x11 0x2A. Types not tested here, such as Boolean, write nothing, and null only logs an
	 * error, leaving the stream unchanged.
	 */
	public static void writeValue(Object o, OutputStream out) throws IOException {
		if (o instanceof String) {
			String s = (String) o;
			int l = s.length();
			if (l == 0) {
				throw new RuntimeException("Strings of length 0 are not permited");
			} else if (writeNumericString(s, out)) {
				return;
			} else if (l < 256) {
				if (isLatin1(s)) {
					if (l <= 16) {
						writeTinyString(s, out);
					} else {
						writeLatin1String(s, out);
					}
				} else {
					writeUtf8String(s, out);
				}
			} else {
				writeCompressedString(s, out);
			}
		} else if (o instanceof Map) {
			writeMap((Map) o, out);
		} else if (o instanceof Integer) {
			int i = ((Integer) o).intValue();
			if (i < 0) {
				writeNegativeInt(i, out);
			} else {
				writeInt(i, out);
			}
		} else if (o instanceof Long) {
			long l = ((Long) o).longValue();
			if (l < 0) {
				writeNegativeLong(l, out);
			} else {
				writeLong(l, out);
			}
		} else if (o instanceof Float) {
			writeFloat(((Float) o).floatValue(), out);
		} else if (o instanceof Double) {
			writeDouble(((Double) o).doubleValue(), out);
		} else if (o == null) {
			LOG.error("Trying to write Object with value 'null' to outputstream, this is not supported!!!!!");
		}
	}

	/**
	 * Expects a non-negative value: 300 gives 0x12 0x01 0x2C. Every int at or above 65536 is below
	 * 2^32, so the third branch takes all remaining values.
	 */
	public static void writeInt(int value, OutputStream out) throws IOException {
		if (value < 256) {
			out.write(TAG_BYTE_INT);
			ProtocolStreams.writeUnsignedByte(value, out);
		} else if (value < 65536) {
			out.write(TAG_SHORT_INT);
			ProtocolStreams.writeUnsignedShort(value, out);
		} else if (value < 4294967296l) {
			out.write(TAG_INT);
			ProtocolStreams.writeUnsignedInt(value, out);
		}
	}

	/**
	 * 70000L is below 2^32 and becomes 0x14 00 01 11 70; only larger values take the nine-byte
	 * long form.
	 */
	public static void writeLong(long value, OutputStream out) throws IOException {
		if (value < 4294967296l) {
			// value < 2^32: write as int to save bytes (prefer ints)
			out.write(TAG_INT);
			ProtocolStreams.writeUnsignedInt(value, out);
		} else {
			out.write(TAG_LONG);
			ProtocolStreams.writeUnsignedLong(value, out);
		}
	}

	/**
	 * Payloads are two's complement: -5 gives 0x21 0xFB. Because the tests are strict, -128 moves
	 * to two bytes (0x22 0xFF 0x80) and -32768 to four.
	 */
	public static void writeNegativeInt(int value, OutputStream out) throws IOException {
		if (value > -128) {
			out.write(TAG_NEG_BYTE_INT);
			ProtocolStreams.writeByte(value, out);
		} else if (value > -32768) {
			out.write(TAG_NEG_SHORT_INT);
			ProtocolStreams.writeShort(value, out);
		} else {
			out.write(TAG_NEG_INT);
			ProtocolStreams.writeInt(value, out);
		}
	}

	public static void writeNegativeLong(long value, OutputStream out) throws IOException {
		out.write(TAG_NEG_LONG); // TODO when does it make sense to use something smaller than full long
		ProtocolStreams.writeLong(value, out);
	}

	/**
	 * Stores the raw IEEE 754 bits, so 2.5f is written as 0x34 40 20 00 00.
	 */
	public static void writeFloat(float value, OutputStream out) throws IOException {
		out.write(TAG_FLOAT);
		ProtocolStreams.writeInt(Float.floatToIntBits(value), out);
	}

	public static void writeDouble(double value, OutputStream out) throws IOException {
		out.write(TAG_DOUBLE);
		ProtocolStreams.writeLong(Double.doubleToLongBits(value), out);
	}

	/**
	 * Expects 1 to 16 characters no higher than U+00FF; "abc" becomes 0xA3 followed by its three
	 * bytes.
	 */
	public static void writeTinyString(String s, OutputStream out) throws IOException {
		byte[] data = s.getBytes("ISO-8859-1");
		int len = data.length;
		// no separate length: it is ored into the tag, a length of 16 is written as 0
		out.write((byte) (len < 16 ? TAG_TINY_STRING | len : TAG_TINY_STRING));
		out.write(data);
	}

	public static void writeLatin1String(String s, OutputStream stream) throws IOException {
		// Longer input is redirected to the compressed form, since one length byte tops out at
		// 255.
		if (s.length() > 255) {
			writeCompressedString(s, stream);
		} else {
			byte[] data = s.getBytes("ISO-8859-1");
			stream.write(TAG_LATIN1_STRING);
			ProtocolStreams.writeUnsignedByte(data.length, stream);
			stream.write(data);
		}
	}

	public static void writeUtf8String(String s, OutputStream stream) throws IOException {
		byte[] data = StringUtils.toUtf8Bytes(s);
		// The limit counts encoded bytes, not characters, so text under 256 characters can still
		// end up compressed.
		if (data.length > 255) {
			writeCompressedString(s, stream);
		} else {
			stream.write(TAG_UTF8_STRING);
			ProtocolStreams.writeUnsignedByte(data.length, stream);
			stream.write(data);
		}
	}

	public static void writeCompressedString(String s, OutputStream stream) throws IOException {
		stream.write(TAG_COMPRESSED_STRING);
		byte[] data;
		data = ProtocolStreams.gzip(StringUtils.toUtf8Bytes(s));
		// The compressed size must fit the unsigned two-byte length prefix written next.
		if (data.length > 0xFFFF) {
			throw new RuntimeException("Error while trying to compress value of length " + data.length + ", value: "
					+ s);
		} else {
			ProtocolStreams.writeUnsignedShort(data.length, stream);
			stream.write(data);
		}
	}

	/**
	 * Keys and values both go through writeValue, so a key "7" is written as the int 7. The entry
	 * count is taken from the filtered copy so it matches what is written, and it occupies one
	 * byte.
	 */
	public static void writeMap(Map map, OutputStream stream) throws IOException {
		stream.write(TAG_MAP);
		Map filteredMap = copyNonEmpty(map);
		ProtocolStreams.writeUnsignedByte(filteredMap.size(), stream);
		for (Iterator iterator = filteredMap.entrySet().iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			if (entry.getKey() != null && entry.getValue() != null) {
				writeValue(entry.getKey(), stream);
				writeValue(entry.getValue(), stream);
			}
		}
	}

	/**
	 * Keys are always written as text; values are turned into text first, and only those whose key
	 * appears in listOfTypedMappings get numeric detection. With list ["age"], {"age": "42",
	 * "zip": "1234"} writes age as 0x11 0x2A and zip as 0xA4 plus four bytes.
	 */
	public static void writeMapWithTypes(Map map, OutputStream stream, List listOfTypedMappings) throws IOException {
		stream.write(TAG_MAP);
		Map filteredMap = copyNonEmpty(map);
		ProtocolStreams.writeUnsignedByte(filteredMap.size(), stream);
		for (Iterator iterator = filteredMap.entrySet().iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			if (entry.getKey() != null && entry.getValue() != null) {
				String key = (entry.getKey() instanceof String ? (String) entry.getKey() : entry.getKey().toString());
				String value = (entry.getValue() instanceof String ? (String) entry.getValue() : entry.getValue()
						.toString());
				TypedBinaryUtil.writeString(key, stream);
				if (listOfTypedMappings.contains(key)) {
					TypedBinaryUtil.writeValue(value, stream);
				} else {
					TypedBinaryUtil.writeString(value, stream);
				}
			}
		}
	}

	/**
	 * Behaves like writeMapWithTypes with an empty type list: every key and value is written as
	 * text via toString.
	 */
	public static void writeStringMap(Map map, OutputStream stream) throws IOException {
		stream.write(TAG_MAP);
		Map filteredMap = copyNonEmpty(map);
		ProtocolStreams.writeUnsignedByte(filteredMap.size(), stream);
		for (Iterator iterator = filteredMap.entrySet().iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			if (entry.getKey() != null && entry.getValue() != null) {
				String key = (entry.getKey() instanceof String ? (String) entry.getKey() : entry.getKey().toString());
				String value = (entry.getValue() instanceof String ? (String) entry.getValue() : entry.getValue()
						.toString());
				TypedBinaryUtil.writeString(key, stream);
				TypedBinaryUtil.writeString(value, stream);
			}
		}
	}

	/**
	 * Drops entries with a null key or value, and empty-string values, which writeValue and
	 * writeString would reject. The HashMap copy means entries are written in hash order, not the
	 * caller's order.
	 */
	private static Map copyNonEmpty(Map map) {
		Map copy = new HashMap(map.size());
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Entry entry = (Entry) iterator.next();
			Object value = entry.getValue();
			if (entry.getKey() != null && value != null) {
				if (value instanceof String) {
					if (((String) value).length() != 0) {
						copy.put(entry.getKey(), entry.getValue());
					}
				} else {
					copy.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return copy;
	}

	/**
	 * Characters above U+00FF, including each half of a surrogate pair, make the text non-Latin-1.
	 */
	private static boolean isLatin1(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true only after writing a number; on false nothing has been written and the caller
	 * stores the text instead.
	 */
	private static boolean writeNumericString(String s, OutputStream out) throws IOException {
		// a single character in this range is written as an int
		if (s.length() == 1) {
			char c = s.charAt(0);
			if (c >= '0' && c <= '9') {
				writeInt(Integer.parseInt(s), out);
				return true;
			}
		}
		// Text with a dot goes as a float when the float gives back its number ("2.5"), else as a
		// double ("52.3702157"); "1.2.3" falls through the integer attempts and fails.
		if (s.indexOf('.') >= 0) {
			// floating number?
			try {
				float f = Float.parseFloat(s);
				if (Double.parseDouble(Float.toString(f)) == Double.parseDouble(s)) {
					writeFloat(f, out);
				} else {
					writeDouble(Double.parseDouble(s), out);
				}
				return true;
			} catch (NumberFormatException ignore) {
				try {
					writeDouble(Double.parseDouble(s), out);
					return true;
				} catch (NumberFormatException ignore1) {
				}
			}
		}
		// likely an integer?
		try {
			// Leading zeros are lost: "007" is written as the int 7, and "-5" as 0x21 0xFB.
			int i = Integer.parseInt(s);
			if (i >= 0) {
				writeInt(i, out);
			} else {
				writeNegativeInt(i, out);
			}
			return true;
		} catch (NumberFormatException ignore) {
		}
		// maybe too big for an integer
		try {
			// Reached for integers outside int range: "5000000000" exceeds 2^32 and takes the
			// nine-byte long form.
			long l = Long.parseLong(s);
			if (l >= 0) {
				writeLong(l, out);
			} else {
				writeNegativeLong(l, out);
			}
			return true;
		} catch (NumberFormatException ignore) {
		}
		return false;
	}

}
