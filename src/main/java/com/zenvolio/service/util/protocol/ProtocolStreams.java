/*
 * Reads and writes fixed-size big-endian integers on byte streams, and gzip-compresses or inflates
 * whole byte arrays in memory. Each writer masks its value to the target width and emits bytes
 * high to low, so signed and unsigned writers of one width emit the same bytes for the same low
 * bits. gunzip grows its output buffer through resizeArray in chunks twice the input length.
 */
package com.zenvolio.service.util.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Api to read and write binary data.
 */
public class ProtocolStreams {

	/**
	 * Write a byte to the stream as an unsigned number (0-255)
	 */
	public static void writeUnsignedByte(int b, OutputStream stream) throws IOException {
		// 300 is written as 0x2C; only the low 8 bits survive.
		b = b & 0xFF;
		stream.write(b);
	}

	/**
	 * Write a 16 bit number to the stream an unsigned number (0-65535)
	 */
	public static void writeUnsignedShort(int b, OutputStream stream) throws IOException {
		// 0x12345 is cut to 0x2345 and goes out as 0x23 then 0x45.
		b = b & 0xFFFF;
		stream.write((b >>> 8) & 0xFF);
		stream.write((b >>> 0) & 0xFF);
	}

	/**
	 * Only the low 32 bits are emitted, high byte first: 0x100000005L writes 00 00 00 05.
	 */
	public static void writeUnsignedInt(long n, OutputStream stream) throws IOException {
		n = n & 0xFFFFFFFFFFFFFFFFl;
		stream.write(((byte) (n >>> 24)) & 0xFF);
		stream.write(((byte) (n >>> 16)) & 0xFF);
		stream.write(((byte) (n >>> 8)) & 0xFF);
		stream.write(((byte) (n >>> 0)) & 0xFF);
	}

	/**
	 * Emits all eight bytes, high first; 1L writes seven zero bytes and then 0x01.
	 */
	public static void writeUnsignedLong(long n, OutputStream stream) throws IOException {
		n = n & 0xFFFFFFFFFFFFFFFFl;
		stream.write(((byte) (n >>> 56)) & 0xFF);
		stream.write(((byte) (n >>> 48)) & 0xFF);
		stream.write(((byte) (n >>> 40)) & 0xFF);
		stream.write(((byte) (n >>> 32)) & 0xFF);
		stream.write(((byte) (n >>> 24)) & 0xFF);
		stream.write(((byte) (n >>> 16)) & 0xFF);
		stream.write(((byte) (n >>> 8)) & 0xFF);
		stream.write(((byte) (n >>> 0)) & 0xFF);
	}

	public static void writeByte(int n, OutputStream stream) throws IOException {
		n &= 0xFF;
		stream.write((n >> 0) & 0xFF);
	}

	public static void writeShort(int s, OutputStream stream) throws IOException {
		s &= 0xFFFF;
		stream.write((s >> 8) & 0xFF);
		stream.write((s >> 0) & 0xFF);
	}

	/**
	 * Negative values come out in two's complement: -2 writes FF FF FF FE.
	 */
	public static void writeInt(int i, OutputStream stream) throws IOException {
		i &= 0xFFFFFFFFl;
		stream.write((i >> 24) & 0xFF);
		stream.write((i >> 16) & 0xFF);
		stream.write((i >> 8) & 0xFF);
		stream.write((i >> 0) & 0xFF);
	}

	public static void writeLong(long l, OutputStream stream) throws IOException {
		l &= 0xFFFFFFFFFFFFFFFFl;
		stream.write(((byte) (l >> 56)) & 0xFF);
		stream.write(((byte) (l >> 48)) & 0xFF);
		stream.write(((byte) (l >> 40)) & 0xFF);
		stream.write(((byte) (l >> 32)) & 0xFF);
		stream.write(((byte) (l >> 24)) & 0xFF);
		stream.write(((byte) (l >> 16)) & 0xFF);
		stream.write(((byte) (l >> 8)) & 0xFF);
		stream.write(((byte) (l >> 0)) & 0xFF);
	}

	public static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		GZIPOutputStream gos = new GZIPOutputStream(bos);

		gos.write(data);
		// finish pushes the remaining deflated data and the gzip trailer into bos before its bytes
		// are taken.
		gos.finish();
		gos.close();
		return bos.toByteArray();
	}

	/**
	 * Reads one byte as a signed value (-128..127).
	 */
	public static int readByte(InputStream in) throws IOException {
		// A stored 0xFF returns -1; so does end of stream, because read's -1 passes through the
		// same mask and cast.
		byte n = (byte) (in.read() & 0xFF);
		return n;
	}

	/**
	 * Joins two bytes high first: 0x01 then 0x2C gives 300. At end of stream read returns -1,
	 * which the cast and mask turn into 0xFF.
	 */
	public static int readUnsignedShort(InputStream in) throws IOException {
		int s = 0;
		s += (((byte) in.read()) & 0xFF) << 8;
		s += (((byte) in.read()) & 0xFF) << 0;
		return s;
	}

	/**
	 * The output buffer starts at twice the input length and, before every read, is enlarged to
	 * hold another chunk of that size past the bytes already read; once read returns -1 the buffer
	 * is trimmed to the total. A 100-byte input inflating to 450 bytes is read in chunks of up to
	 * 200. Empty input gives a buffer size of 0, which GZIPInputStream rejects.
	 */
	public static byte[] gunzip(byte[] data) throws IOException {
		byte[] output = new byte[data.length * 2];
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream stream = new GZIPInputStream(bis, data.length * 2);

		try {
			int amount = 0;
			int count = 0;
			do {
				amount += count;
				output = resizeArray(output, amount + data.length * 2);
				count = stream.read(output, amount, data.length * 2);
			} while (count != -1);
			return resizeArray(output, amount);
		} finally {
			stream.close();
		}
	}

	/**
	 * Copies as many leading bytes as fit, so it both grows with zero fill and truncates.
	 */
	private static byte[] resizeArray(byte[] input, int size) {
		byte[] newArray = new byte[size];
		System.arraycopy(input, 0, newArray, 0, (input.length < size) ? input.length : size);
		return newArray;
	}
	
	/**
	 * Decodes a fixed hex-encoded gzip sample, inflates it and prints it using the platform
	 * default charset.
	 */
	public static void printDecodedSample(String[] arg) throws IOException {
		byte[] bytes = HexUtil
				.fromHex("1F 8B 08 00 00 00 00 00 00 00 95 52 5D 6B DB 30 14 FD 2B 43 CF 11 E8 33 92 FC 16 9C D0 95 66 30 12 AF 85 CD A5 C8 96 C2 CC D2 D8 B5 94 8E 11 FC DF 27 C5 8A 13 F6 32 6A FC 70 EF 39 E7 1E 9D 2B 74 02 6D 67 7B ED 9B F6 00 B2 13 68 0C C8 30 C5 44 09 4A C9 9C A3 F9 0C 1C 3B 13 19 DF 37 9D 8B 85 F3 DA 5B 57 84 F6 DA AD DB 7A B2 48 BC 76 BF AE DD 54 C5 E2 ED 68 5D 14 1F 74 D3 DB 8D ED DA DE 83 0C 9C CA 89 F8 AA FD CF 11 2F 83 3E E0 DD BD 09 55 09 D6 CB E2 E1 65 FB 2D CF 57 AB 65 09 CA 72 F6 A9 04 F6 DD 1E 7C E2 13 75 25 7B BB 4B 54 B1 D8 3E DC A0 C5 9F CE 9E F1 45 5E 44 D7 0B F5 D6 3D DA DE 85 0C 67 52 AA 0B EE 9B D7 90 4D BF 76 67 7C BA 21 8E 18 BD 48 F4 C1 FD 0E B3 31 F2 D4 85 E6 47 5C 20 85 C8 BF 6C 5E D6 53 B8 7D DB 76 17 79 AC 93 F8 63 3E 71 1B 77 DC 7B 37 5E D5 D8 24 F9 BB DE 1F C7 2D A9 54 A8 04 C3 F3 90 FE 18 E0 C6 EF 6E F5 74 9F 7F 2E 3E 64 28 46 BF 7F 9C 16 CB CD 7F 5D DA A4 25 53 A2 01 CC C6 E7 F1 18 0F 08 8F 61 5B 2C 36 C5 6A 19 E0 E9 E2 03 4A 10 C6 10 49 88 51 81 51 C6 64 C6 F8 77 30 0C 33 50 B7 26 4E 51 44 11 36 41 B3 13 BC 86 0C D7 12 2A 22 09 24 82 8A 4A 20 29 77 9A 82 AB 1C 53 22 0C 21 06 9E 67 58 C5 34 94 73 44 60 6D 18 66 DC D6 95 90 FC 46 CE 34 53 58 59 06 F9 5C 05 B9 E6 02 56 B5 34 B0 AE 54 A5 B1 E6 0A ED 4C 48 13 BE BF D9 90 F7 A8 54 03 00 00");
		System.out.println(new String(gunzip(bytes)));
	}

}
