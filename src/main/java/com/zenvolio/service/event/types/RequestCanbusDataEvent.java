/*
 * Immutable event carrying a send flag and a frequency, stamped with the current time when it is
 * built; all three values are fixed after construction and appear in toString.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

public class RequestCanbusDataEvent implements Event {

    private static final long serialVersionUID = 5283033683649978897L;

    private final boolean sendCanbusData;
    private final long frequency;
    private final long timestamp;

    /**
     * CTOR
     */
    public RequestCanbusDataEvent(final boolean sendCanbusData, final long frequency) {
        this.sendCanbusData = sendCanbusData;
        this.frequency = frequency;
        // The timestamp is read from Clock.now() rather than passed in, so callers cannot set it
        // and it marks when this object was created.
        this.timestamp = Clock.now();
    }

    public boolean isSendCanbusData() {
        return sendCanbusData;
    }
    public long getFrequency() {
        return frequency;
    }
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // The label printed for timestamp is "time=", not the field name.
        return "RequestCanbusDataEvent [sendCanbusData="
                + sendCanbusData
                + ", frequency="
                + frequency
                + ", time="
                + timestamp
                + "]";
    }

}
