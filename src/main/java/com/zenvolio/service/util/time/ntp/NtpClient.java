package com.zenvolio.service.util.time.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client (RFC 4330): sends one client request over UDP port 123 and computes the
 * clock offset and the round trip time from the four time stamps of the answer.
 */
public class NtpClient {

	private static final int NTP_PORT = 123;

	private static final int NTP_PACKET_SIZE = 48;

	private static final int NTP_MODE_CLIENT = 3;

	private static final int NTP_MODE_SERVER = 4;

	private static final int NTP_MODE_BROADCAST = 5;

	private static final int NTP_VERSION = 3;

	private static final int NTP_LEAP_NOSYNC = 3;

	private static final int NTP_STRATUM_DEATH = 0;

	private static final int NTP_STRATUM_MAX = 15;

	private static final int LEAP_OFFSET = 0;

	private static final int VERSION_OFFSET = 0;

	private static final int STRATUM_OFFSET = 1;

	private static final int ORIGINATE_TIME_OFFSET = 24;

	private static final int RECEIVE_TIME_OFFSET = 32;

	private static final int TRANSMIT_TIME_OFFSET = 40;

	/**
	 * Seconds from 1 January 1900 (NTP epoch) to 1 January 1970 (Java epoch).
	 */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private long ntpTime;

	private long offset;

	private long roundTripTime;

	private boolean synchronized_;

	public NtpClient() {
	}

	/**
	 * Asks the server for the time. Returns true when a valid answer came; an answer that is not
	 * valid throws InvalidNtpServerResponseException, a network failure IOException.
	 */
	public boolean requestTime(String host, int timeout) throws IOException {
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(host.trim());
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

			buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

			long requestTime = System.currentTimeMillis();
			long requestTicks = System.nanoTime() / 1000000L;
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = System.nanoTime() / 1000000L;
			long responseTime = requestTime + (responseTicks - requestTicks);

			byte leap = (byte) ((buffer[LEAP_OFFSET] >> 6) & 0x3);
			byte mode = (byte) (buffer[VERSION_OFFSET] & 0x7);
			int stratum = buffer[STRATUM_OFFSET] & 0xff;
			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

			checkValidServerReply(leap, mode, stratum, transmitTime, originateTime, requestTime);

			long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

			this.ntpTime = responseTime + clockOffset;
			this.offset = clockOffset;
			this.roundTripTime = roundTrip;
			this.synchronized_ = true;
			return true;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * Time (ms since 1970) computed from the last answer, at the moment it came.
	 */
	public long getNtpTime() {
		return ntpTime;
	}

	/**
	 * Difference in ms between the server time and the local system time.
	 */
	public long getOffset() {
		return offset;
	}

	public long getRoundTripTime() {
		return roundTripTime;
	}

	public boolean isSynchronized() {
		return synchronized_;
	}

	private static void checkValidServerReply(byte leap, byte mode, int stratum, long transmitTime,
			long originateTime, long requestTime) throws InvalidNtpServerResponseException {
		if (leap == NTP_LEAP_NOSYNC) {
			throw new InvalidNtpServerResponseException("unsynchronized server");
		}
		if ((mode != NTP_MODE_SERVER) && (mode != NTP_MODE_BROADCAST)) {
			throw new InvalidNtpServerResponseException("untrusted mode: %s is %.0f, expected %.0f", "mode", mode,
					NTP_MODE_SERVER);
		}
		if ((stratum == NTP_STRATUM_DEATH) || (stratum > NTP_STRATUM_MAX)) {
			throw new InvalidNtpServerResponseException("untrusted stratum: %s is %.0f, expected at most %.0f",
					"stratum", stratum, NTP_STRATUM_MAX);
		}
		if (transmitTime == 0) {
			throw new InvalidNtpServerResponseException("zero transmit time");
		}
		if (originateTime != requestTime) {
			throw new InvalidNtpServerResponseException("originate time does not match the request");
		}
	}

	/**
	 * Reads an NTP time stamp (32 bit seconds since 1900, 32 bit fraction) as ms since 1970.
	 */
	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private static long read32(byte[] buffer, int offset) {
		return ((long) (buffer[offset] & 0xff) << 24) | ((long) (buffer[offset + 1] & 0xff) << 16)
				| ((long) (buffer[offset + 2] & 0xff) << 8) | (long) (buffer[offset + 3] & 0xff);
	}

	/**
	 * Writes ms since 1970 as an NTP time stamp. The fraction holds the milliseconds exactly, so
	 * that the originate time echoed by the server reads back to the same value.
	 */
	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);
		long fraction = (milliseconds * 0x100000000L + 999L) / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		buffer[offset++] = (byte) (fraction >> 0);
	}
}
