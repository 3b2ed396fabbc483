/*
 * Common contract for turning one trace record, with its position, counters and optional maps,
 * into a message byte array.
 */
package com.zenvolio.service.protocol.trace;

import com.zenvolio.service.model.geo.Coordinate;

import java.util.Map;

public interface TraceEncoder {
        byte[] encode(short messageVersion, short devId, Coordinate coordinate, int speed, int altitude, float dop, int gpsSource, int distance,
			long timestamp, long now, long eventCount, Map ios, Map mdms, Map gpsFields,  Map props);
}
