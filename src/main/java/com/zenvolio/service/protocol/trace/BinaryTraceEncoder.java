/*
 * Encodes one trace record into a compact binary message. In order it writes a header byte with
 * version and position source, a device id byte, a flag byte, an optional position block, distance
 * and event count, then each non-empty map. The flag bits tell a reader which optional parts
 * follow, so the flags and the blocks written must stay in step.
 */
package com.zenvolio.service.protocol.trace;

import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.util.protocol.ProtocolStreams;
import com.zenvolio.service.util.protocol.TypedBinaryUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BinaryTraceEncoder implements TraceEncoder {
	/**
	 * Flag byte layout: bit 0 means any map, bits 1-4 mark the IO, MDM, props and GPS maps, and
	 * bit 7 marks a position block; bits 5 and 6 stay zero.
	 */
	private static final int	FLAG_ANY_MAP			= (1);
	private static final int	FLAG_MAP_IO			=	(1 << 1);
	private static final int	FLAG_MAP_MDM			=	(1 << 2);
	private static final int	FLAG_MAP_PROPS			=	(1 << 3);
	private static final int	FLAG_MAP_GPS			=	(1 << 4);
	private static final int FLAG_POSITION_VALID = (1 << 7);
	/**
	 * Passed to writeMapWithTypes when the props map is written.
	 */
	private List eventCodes = Arrays.asList(new String[] { "IOP", "ULT", "ULD", "URO", "IGN", "MVT", "SST", "SET", "ST", "AET",
			"AD", "MPT", "DBT", "DBR", "MPC", "DSR" });

	@Override
	public synchronized byte[] encode(short messageVersion, short devId, Coordinate coordinate, int speed, int altitude, float dop, int gpsSource, int distance, long timestamp, long now, long eventCount,
			Map ios, Map mdms, Map gpsFields, Map props) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream(256);
			// high 4 bits carry the message version, low 4 bits the position source
			ProtocolStreams.writeUnsignedByte((byte)((((byte)(messageVersion << 4)) | ((byte) gpsSource))), bo);
			ProtocolStreams.writeUnsignedByte(devId, bo);
			// flag byte: which maps follow and whether a position is included
			byte b = 0;
			// The map flags are set whenever any of the maps, GPS included, is present.
			boolean containsMaps = ((ios != null && !ios.isEmpty()) || (mdms != null && !mdms.isEmpty()) || (props != null && !props.isEmpty()) || (gpsFields != null && !gpsFields.isEmpty()));
			if (containsMaps) {
				b = (byte)(b | FLAG_ANY_MAP);
				if (ios != null && !ios.isEmpty()) {
					b = (byte)(b | FLAG_MAP_IO);
				}
				if (mdms != null && !mdms.isEmpty()) {
					b = (byte)(b | FLAG_MAP_MDM);
				}
				if (props != null && !props.isEmpty()) {
					b = (byte)(b | FLAG_MAP_PROPS);
				}
				if (gpsFields != null && !gpsFields.isEmpty()) {
					b = (byte)(b | FLAG_MAP_GPS);
				}
			}
			
			// This one value sets both the flag bit and the position block below, so a reader
			// finds the position fields only when bit 7 is set.
			boolean positionValid = eventCount >= (Clock.now() - now) && coordinate != null && speed != -1 && timestamp <= now;
			if (positionValid) {
				b = (byte)(b | FLAG_POSITION_VALID);
			}
			ProtocolStreams.writeUnsignedByte(b, bo);
						
			if (positionValid) {
				ProtocolStreams.writeInt(coordinate.getLongitude(), bo);
				ProtocolStreams.writeInt(coordinate.getLatitude(), bo);
				ProtocolStreams.writeUnsignedByte(speed, bo);
				ProtocolStreams.writeUnsignedShort(altitude, bo);	
				// DOP is sent in tenths: 1.5 becomes 15, and any part smaller than a tenth is
				// truncated.
				ProtocolStreams.writeUnsignedByte((int)(dop * 10), bo);
			}
			ProtocolStreams.writeUnsignedInt(distance, bo);		
			ProtocolStreams.writeUnsignedLong(eventCount, bo);

			// Maps follow in IO, MDM, props, GPS order, which differs from the order of their flag
			// bits; a reader must follow this write order.
			if (ios != null && !ios.isEmpty()) {
				TypedBinaryUtil.writeStringMap(ios, bo);
			}
			if (mdms != null && !mdms.isEmpty()) {
				TypedBinaryUtil.writeMap(mdms, bo);
			}
			if (props != null && !props.isEmpty()) {
				TypedBinaryUtil.writeMapWithTypes(props, bo, eventCodes);
			}
			if (gpsFields != null && !gpsFields.isEmpty()) {
				TypedBinaryUtil.writeMap(gpsFields, bo);
			}
			return bo.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Error while writing binary Trace Message");
		}
	}

	/**
	 * Returns null for any input; no binary decoding is done here.
	 */
	public String decode(byte[] sequence) {
		return null;
	}

}
