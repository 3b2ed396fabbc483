/*
 * Renders one trace record as a semicolon-separated UTF-8 text line. The line holds a leading 1,
 * the device id, coordinate, speed, altitude, dop, source, distance, timestamp and current clock
 * time, then a tagged section for each non-null map. appendMap writes each map's entries after its
 * tag.
 */
package com.zenvolio.service.protocol.trace;

import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TextTraceEncoder implements TraceEncoder {
	private static final char SEPARATOR = ';';
	private static final char ENTRY_SEPARATOR = ',';
	
	@Override
	public synchronized byte[] encode(short messageVersion, short devId, Coordinate coordinate, int speed, int altitude, float dop, int gpsSource, int distance, long timestamp, long now, long eventCount,
			Map ios, Map mdms, Map gpsFields, Map props) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(1);
		buffer.append(SEPARATOR);
		buffer.append(devId);
		// A missing coordinate still emits two separators, so the later fields keep their
		// positions.
		if (coordinate != null) {
			buffer.append(SEPARATOR);
			buffer.append(coordinate.getLongitude());
			buffer.append(SEPARATOR);
			buffer.append(coordinate.getLatitude());
		} else {
			buffer.append(SEPARATOR);
			buffer.append(SEPARATOR);
		}
		buffer.append(SEPARATOR);
		// -1 marks an absent value and leaves the field empty; speed -1 produces ";;" at this
		// point.
		buffer.append(speed != -1 ? String.valueOf(speed) : "");
		buffer.append(SEPARATOR);
		buffer.append(altitude != -1 ? String.valueOf(altitude) : "");
		buffer.append(SEPARATOR);
		buffer.append(dop != -1 ? String.valueOf(dop) : "");
		buffer.append(SEPARATOR);
		buffer.append(gpsSource);
		buffer.append(SEPARATOR);
		buffer.append(distance);
		buffer.append(SEPARATOR);
		buffer.append(timestamp != -1 ? String.valueOf(timestamp) : "");
		buffer.append(SEPARATOR);
		buffer.append(Clock.now());
		// Null maps are left out, but an empty non-null map still writes its tag, such as ";IO".
		// Sections come in IO, MDM, GPS, PROPS order.
		if (ios != null) {
			buffer.append(SEPARATOR);
			buffer.append("IO");
			appendMap(buffer, ios);
		}
		if (mdms != null) {
			buffer.append(SEPARATOR);
			buffer.append("MDM");
			appendMap(buffer, mdms);
		}
		if (gpsFields != null) {
			buffer.append(SEPARATOR);
			buffer.append("GPS");
			appendMap(buffer, gpsFields);
		}
		if (props != null) {
			buffer.append(SEPARATOR);
			buffer.append("PROPS");
			appendMap(buffer, props);
		}
		return StringUtils.toUtf8Bytes(buffer.toString());
	}

	/**
	 * Each entry becomes ",key=value", with any ';' in a value escaped as "\;". Value "x;y" under
	 * key a gives ",a=x\;y"; keys are written unchanged.
	 */
	private void appendMap(StringBuffer buffer, Map propertiesMap) {
		Set entrySet = propertiesMap.entrySet();	
		for (Iterator iter = entrySet.iterator(); iter.hasNext();) {			
			Map.Entry element = (Map.Entry) iter.next();
			buffer.append(ENTRY_SEPARATOR);
			buffer.append(element.getKey());
			buffer.append('=');	
			buffer.append(StringUtils.replaceAll(String.valueOf(element.getValue()), ";", "\\;"));
		}
	}
}
