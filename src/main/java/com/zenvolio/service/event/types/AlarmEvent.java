/*
 * Immutable event carrying an on or off state, a timestamp chosen by the caller and a map of alarm
 * data.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

public class AlarmEvent implements Event {

    private static final long serialVersionUID = -8070297734733261728L;

    private final boolean state;

    private final long timestamp;

    /**
     * The final field fixes the reference, but the map itself is not copied, so the caller's later
     * changes remain visible.
     */
    private final Map alarmData;

    public AlarmEvent(boolean state, long timestamp, Map alarmData) {
        this.state = state;
        this.timestamp = timestamp;
        this.alarmData = alarmData;
    }

    public Map getAlarmData() {
        return alarmData;
    }

    public boolean getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
