/*
 * Frames outgoing packets and acknowledgements into a compact binary format ending in a CRC-16,
 * and parses incoming bytes back into ACK, binary and text callbacks on the TransportListener.
 * processInput appends each chunk to a growing buffer and repeatedly calls processBuffer, which
 * decodes one frame from the front, leaves a partial frame in place until more bytes arrive, and
 * shifts leftover bytes to the start. Parsing is serialized by a lock shared across all instances,
 * and any exception discards everything buffered. A header byte combines the fixed prefix, a 0x10
 * ack bit and a 4-bit message type.
 */
package com.zenvolio.service.communication.protocol;

import android.os.Build;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.implementations.AndroidDevice;
import com.zenvolio.service.communication.DataPacket;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.io.Crc16InputStream;
import com.zenvolio.service.util.io.Crc16OutputStream;
import com.zenvolio.service.util.protocol.HexUtil;
import com.zenvolio.service.util.protocol.ProtocolStreams;
import com.zenvolio.service.util.protocol.TypedBinaryUtil;
import com.zenvolio.service.util.text.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BinaryTransportProtocol implements TransportProtocol {

	private static final byte HEADER_PREFIX = -96;


	private static final byte ACK_MESSAGE_TYPE = 15;
	private static final byte PLAIN_ENCODING = 0;


	private static final byte ACK_FLAG = 0x01;

    private static final Logger LOG = LogManager.createLogger("communication.protocol.BinaryAsyncTransportProtocol");
	/**
	 * Static, so parsing in every instance of this class shares one lock.
	 */
	private static final Object LOCK = new Object();

	private TransportListener listener;
	private String name;
	private String deviceId;

	private boolean verbose = false;
	private boolean logData = true;

	/**
	 * Received bytes not yet consumed; only the first bufferLength bytes are valid.
	 */
	private byte[] buffer = new byte[4096];
	private int bufferLength = 0;

	@Override
	public void setListener(TransportListener listener) {
		this.listener = listener;
	}

    @Override
	public String getName() {
		return name;
	}

	@Override
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public DataPacket createPacket(String dataType) {
		// New packets start with no data, plain encoding and the compressed flag set.
		return new DataPacket(dataType, PLAIN_ENCODING, true, new byte[0]);
	}

	@Override
	public byte[] createAck(int sequence, boolean ack, boolean nack) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4);

			Crc16OutputStream crcOut = new Crc16OutputStream(baos);
			// The header always carries the ack bit here, e.g. type 15 gives 0xA0|0x10|0x0F =
			// 0xBF.
			crcOut.write(buildHeader(true, ACK_MESSAGE_TYPE));
			crcOut.write(ackFlags(ack, nack));
			ProtocolStreams.writeUnsignedShort(sequence, crcOut);
			// Written to baos directly, bypassing crcOut, so the checksum covers only the four
			// bytes before it; the whole ACK frame is six bytes.
			ProtocolStreams.writeUnsignedShort(crcOut.getCrc(), baos);
			byte[] result = baos.toByteArray();
			if (logData) LOG.debug("Data: " + HexUtil.toUpperHex(result));
			return result;
		} catch (IOException ex) {
			LOG.error("Error while creating ACK message", ex);
			throw new RuntimeException("Error while creating ACK message");
		}
	}

	@Override
	public synchronized byte[] createMessage(int sequence, boolean ack, DataPacket metadata) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(metadata.dataBytes.length + 16);
			Crc16OutputStream crcOut = new Crc16OutputStream(baos);
			crcOut.write(buildHeader(ack, metadata.dataType));
			// Only non-ack messages carry identity fields: an id kind chosen by IMEI availability,
			// then the device id, manufacturer and model.
			if (!ack) {
				if (((AndroidDevice)FWController.getInstance().getDeviceAdapter().getDeviceInfo()).isImeiAvailable()) {
					TypedBinaryUtil.writeString("IMEI", crcOut); // Device is the IMEI
				} else {
					TypedBinaryUtil.writeString("ANDROID", crcOut);
				}
				TypedBinaryUtil.writeString(this.deviceId, crcOut); 	//id
				TypedBinaryUtil.writeString(Build.MANUFACTURER, crcOut); //vendor
				TypedBinaryUtil.writeString(Build.MODEL, crcOut); 		//model
			}
			// After the header come the encoding flags byte, a 2-byte sequence, a 2-byte data
			// length, the data, then the CRC over everything before it.
			crcOut.write(getPacketFlags(metadata));
			ProtocolStreams.writeUnsignedShort(sequence, crcOut);
			ProtocolStreams.writeUnsignedShort(metadata.dataBytes.length, crcOut);
			crcOut.write(metadata.dataBytes);
			ProtocolStreams.writeUnsignedShort(crcOut.getCrc(), baos);
			byte[] result = baos.toByteArray();
			if (logData) LOG.debug("Data: " + HexUtil.toUpperHex(result));
			return result;
		} catch (IOException ex) {
			LOG.error("Error while creating ACK message", ex);
			throw new RuntimeException("Error while creating message");
		}
	}

	@Override
	public void processInput(byte[] buf) {
		synchronized (LOCK) {
			try {
				if (bufferLength + buf.length > buffer.length) {
					// Grows to exactly the needed size, e.g. 4000 buffered bytes plus 200 new
					// gives a 4200-byte array.
					growBuffer(bufferLength + buf.length);
				}
				System.arraycopy(buf, 0, buffer, bufferLength, buf.length);
				bufferLength += buf.length;
				
				boolean nextLoop = false;
				// Each pass decodes at most one frame; passes stop when a frame is incomplete or
				// invalid, or when the buffer is emptied.
				do {
					nextLoop = processBuffer();
				} while (nextLoop);
			} catch (Exception ex) {
				LOG.error("Error while reading transport data" , ex);
				// Also reached by the RuntimeException from checkMessageType, so an unknown type
				// drops all buffered bytes, including any valid frames behind it.
				resetBuffer();
			}
		}
	}

	private void growBuffer(int targetSize) {
		byte[] newBuffer = new byte[targetSize];
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		this.buffer = newBuffer;
	}

	private boolean processBuffer() throws IOException {
		// Parses a copy, so buffer stays untouched unless the frame completes or is rejected.
		byte[] buf = new byte[bufferLength];
		System.arraycopy(buffer, 0, buf, 0, bufferLength);
		if (verbose) LOG.debug("Processing: " + HexUtil.toUpperHex(buf));
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		Crc16InputStream crcIn = new Crc16InputStream(bais);

		boolean nextLoop = true;

		byte firstByte = (byte)(crcIn.read() & 0xFF);

		// check the header prefix bits, ignoring the flag and type bits

		boolean headerOk = (firstByte & ~0x5F) == HEADER_PREFIX;
		// E.g. 0xBF masks to 0xA0 and matches; a mismatch discards the entire buffer rather than
		// scanning for the next header.
		if (!headerOk) {
			LOG.error("Invalid protocol version, firstByte value: " + firstByte);
			resetBuffer();
			return false;
		}


		byte type = (byte)(firstByte & 0x0F);
		checkMessageType(type);

		if (type == ACK_MESSAGE_TYPE) {
			// The ACK body needs a flags byte, a 2-byte sequence and a 2-byte CRC, five bytes
			// after the header.
			if (bais.available() >= 5) {
				byte flags = (byte)ProtocolStreams.readByte(crcIn);
				boolean ack = (flags & ACK_FLAG) == ACK_FLAG;
				boolean nack = false;

				if (!ack) {
					if (verbose) LOG.debug("Received NACK");
					// The NACK bit is only read when the ack bit is clear, so flags 0x03 report
					// ack without nack.
					nack = (flags & 0x02) == 0x02;
				} else {
					if (verbose) LOG.debug("Received ACK");
				}

				int sequence = ProtocolStreams.readUnsignedShort(crcIn);

				if (verbose) LOG.debug("Sequence: " + sequence);
				int calculatedCrc = crcIn.getCrc();
				// Read from bais, not crcIn, so the received CRC is not folded into the checksum
				// it is compared with.
				int crc = ProtocolStreams.readUnsignedShort(bais);

				if (calculatedCrc != crc) {
					LOG.error("Checksum invalid for ACK with sequence: " + sequence + " , expected: " + calculatedCrc + " but was " + crc);
					resetBuffer();
					return false;
				}

				if (listener != null) listener.onAck(sequence, ack, nack);
			} else {
				// incomplete ACK, keep the buffer until more data arrives
				return false;
			}
		} else {
			if (verbose) LOG.debug("Handling message of type: " + type);
			// Encoding 1 delivers raw bytes; 2 is gunzipped and then decoded as UTF-8; any other
			// value is decoded as UTF-8 directly.
			byte encodingByte = (byte) (crcIn.read() & 0xFF);

			if (crcIn.available() >= 4) {
				int sequence = ProtocolStreams.readUnsignedShort(crcIn);
				if (verbose) LOG.debug("Sequence: " + sequence);
				int length = ProtocolStreams.readUnsignedShort(crcIn);
				if (verbose) LOG.debug("Length: " + length);
				int available = crcIn.available();
				if (verbose) LOG.debug("Available: " + available);
				// Waits for the full content plus the 2-byte CRC, e.g. length 10 needs 12 bytes
				// still available.
				if (available < length + 2) {
					return false;
				}
				byte[] content = new byte[length];
				crcIn.read(content);

				int calculatedCrc = crcIn.getCrc();
				int crc = ProtocolStreams.readUnsignedShort(bais);

				if (encodingByte == 1) {
					if (logData) LOG.debug("Received server message of type: " + type + ", content: " + HexUtil.toUpperHex(content));
					// A bad CRC is only logged; the message is still delivered with valid false,
					// leaving the decision to the listener.
					if (crc != calculatedCrc) {
						LOG.error("Checksum invalid for message with sequence: " + sequence + ", expected: " + calculatedCrc + " but was " + crc);
						if (!logData) {
							LOG.error("Message type: " + type + ", content: " + HexUtil.toUpperHex(content));
						}
					}
					if (listener != null) {
                        listener.onBinaryMessage(sequence, type, content, calculatedCrc == crc);
					}
				} else {

					byte[] messageData = content;
					if (encodingByte == 2) {
						messageData = ProtocolStreams.gunzip(messageData);
					}

					String json = StringUtils.fromUtf8Bytes(messageData);
					if (logData) LOG.debug("Received server message of type: " + type + ", content: " + json);
					if (crc != calculatedCrc) {
						LOG.error("Checksum invalid for message with sequence: " + sequence + ", expected: " + calculatedCrc + " but was " + crc);
						if (!logData) {
							LOG.error("Message type: " + type + ", content: " + json);
						}
					}
					// Text messages pass their type through mapMessageType, while binary messages
					// keep the raw type.
					if (listener != null) listener.onTextMessage(sequence, mapMessageType(type), json, calculatedCrc == crc);
				}
			} else {
				// incomplete message header, keep the buffer until more data arrives
				return false;
			}
		}

		if (bais.available() > 0) {
			// Leftover bytes, the start of the next frame, move to the front of buffer and
			// bufferLength becomes their count, so the loop parses again.
			bufferLength = bais.read(buffer);
			if (verbose) LOG.debug("Buffer contents after process: " + HexUtil.toSpacedHex(buffer, 0, bufferLength, false));
		} else {
			// The frame used up exactly the buffered bytes, so nothing is left to parse.
			resetBuffer();
			nextLoop = false;
		}

		return nextLoop;
	}

	private void resetBuffer() {
		if (verbose) LOG.debug("Buffer now reset");
		bufferLength = 0;
	}

	/**
	 * Accepts types 1 to 5, 9, 10 and 15; any other type throws, which processInput handles by
	 * clearing the buffer.
	 */
	private void checkMessageType(int messageType) {
		boolean ok = messageType == 1 || messageType == 2 || messageType == 3 
				|| messageType == 4 || messageType == 5 || messageType == 9
				|| messageType == 10 || messageType == ACK_MESSAGE_TYPE;

		if (!ok) {
			LOG.error("unknown messageType: " + messageType);
			throw new RuntimeException("Unknown message type");
		}
	}

    /**
     * Matches the receive-side encoding byte: uncompressed packets get 0, and compressed ones get
     * 1 for data types 0 and 4, otherwise 2.
     */
    public byte getPacketFlags(DataPacket packet) {
        if (!packet.compressed) {
            return 0;
        } else { //compressed data packet
            return (byte) (packet.dataType == 0 || packet.dataType == 4
                    ? 1 //binary encoded message
                    : 2); //gzipped message
        }
    }

    /**
     * Swaps types 2 and 3 into 0 and 2; every other type, including 4, comes back unchanged.
     */
    private int mapMessageType(int messageType) {
    	switch (messageType) {
    		case 1: { return 1; }
    		case 2: { return 0; }
    		case 3: { return 2; }
    		case 5: { return 5; }
    		case 9: { return 9; }
    		case 10: { return 10; }
    		default: {
    			return messageType;
    		}
    	}
    }
	
	public byte buildHeader(boolean ack, int messageType) {
		byte flag = (byte)(ack ? 0x10 : 0x00);
		// E.g. ack false and type 3 give 0xA0|0x03 = 0xA3.
		return(byte)(HEADER_PREFIX | flag | messageType);
	}

	public byte ackFlags(boolean ack, boolean nack) {
		// Ack takes precedence, so ack and nack both true yield only 0x01.
		if (ack) {
			return ACK_FLAG;
		}
		if (nack) {
			return 0x02;
		}
		return 0x00;
	}

}
