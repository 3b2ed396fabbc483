/*
 * Immutable event with the same shape as SensorAlarmEvent but a separate type: a source string, an
 * untyped metadata array and a caller-supplied timestamp. Source is not checked against the SOURCE
 * constants.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class SensorUpdateEvent implements Event {

	public static final String SOURCE_TPMS = "TPMS";
	public static final String SOURCE_TEMPERATURE = "TEMP";

	private static final long serialVersionUID = 5758104708117650172L;

	private final String source;
	private final Object[] metaData;
	private final long timestamp;

	/**
	 * CTOR
	 *
	 * @param source
	 * @param metaData
	 * @param timestamp
	 */
	public SensorUpdateEvent(final String source, final Object[] metaData, final long timestamp) {
		this.source = source;
		// Kept by reference with no copy, so the caller and every reader share the same array.
		this.metaData = metaData;
		this.timestamp = timestamp;
	}

	public String getSource() {
		return source;
	}

	public Object[] getMetaData() {
		return metaData;
	}

	public long getTimestamp() {
		return timestamp;
	}

    @Override
    public String toString() {
        // Only source and timestamp are printed; metaData is omitted.
        return "SensorUpdateEvent [source=" + source + ", time=" + timestamp
                + "]";
    }


}
