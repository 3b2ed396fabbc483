/*
 * Packs a port number, flag bits, device id and parameter and data blocks into a binary frame, and
 * turns an incoming frame into an OutgoingSerialEvent posted on the event service. Decoding keeps
 * only the low three bits of the first byte as the port and passes every later byte on as data.
 */
package com.zenvolio.service.protocol.serial;

import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.OutgoingSerialEvent;
import com.zenvolio.service.util.protocol.ProtocolStreams;

import java.io.ByteArrayOutputStream;

public class BinarySerialMessageCodec {
	
	public byte[] encode(int port, int deviceId, boolean crc, boolean test, byte[] params, byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(256);
			boolean enc = data != null && data.length > 0;
			// Port must fit bits 0-2 or it runs into the flag bits; port 2 with data and crc gives
			// 0x02|0x08|0x10 = 0x1A.
			byte b = (byte) port;
			if (enc) {
				b |= (1 << 3);
			}
			if (crc) {
				b |= (1 << 4);
			}
			if (test) {
				b |= (1 << 5);
			}
			ProtocolStreams.writeUnsignedByte(b, out);
			ProtocolStreams.writeUnsignedShort(deviceId, out);
			ProtocolStreams.writeUnsignedShort(params.length, out);
			out.write(params);
			if (enc) {
				out.write(data);
			}
			return out.toByteArray();
		} catch (Throwable t) {
			throw new RuntimeException("Error while encoding binary serial data message");
		}

	}

	public void decode(byte[] message, EventService eventService) {
		try {
			int second = message[0];
			int port = second & 0x7;
			// An empty message fails on message[0] and comes out as the RuntimeException below.
			byte[] data = new byte[message.length - 1];
			System.arraycopy(message, 1, data, 0, data.length);
			OutgoingSerialEvent evt = new OutgoingSerialEvent(port, null, data);
			eventService.postEvent(32, evt);
		} catch (Throwable t) {
			throw new RuntimeException("Error while decoding binary serial data message");
		}
	}
}
