/*
 * Immutable event wrapping a map of odometer values; the reference is final, but the map is not
 * copied.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

/**
 * Event used to transport CAN/FMS odometer data.
 */
public class CanFmsOdometerEvent implements Event {

    private static final long serialVersionUID = 2501305153229564439L;

    private final Map canFmsOdometerData;

    public CanFmsOdometerEvent(Map canFmsOdometerData) {
        this.canFmsOdometerData = canFmsOdometerData;
    }

    public Map getCanFmsOdometerData() {
        return canFmsOdometerData;
    }

}
