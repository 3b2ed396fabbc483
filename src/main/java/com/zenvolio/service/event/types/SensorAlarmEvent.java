/*
 * Immutable event tagging a sensor reading with a source string, an untyped metadata array and a
 * caller-supplied timestamp. The SOURCE constants give the two source values declared here; the
 * constructor does not check that source matches either of them.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class SensorAlarmEvent implements Event {

    public static final String SOURCE_TPMS = "TPMS";
    public static final String SOURCE_TEMPERATURE = "TEMP";

    private static final long serialVersionUID = -8201975977778672100L;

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
    public SensorAlarmEvent(String source, Object[] metaData, long timestamp) {
        this.source = source;
        // The array is stored and later returned as the same reference, so a change made through
        // getMetaData is seen by every holder of this event.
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
        // metaData is left out of the printed form.
        return "SensorAlarmEvent [source=" + source + ", time=" + timestamp + "]";
    }

}
