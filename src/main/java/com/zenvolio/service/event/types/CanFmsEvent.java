/*
 * Immutable event wrapping one untyped map of CAN/FMS values, kept by reference.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

/**
 * Event used to transport CAN/FMS data.
 */
public class CanFmsEvent implements Event {

    private static final long serialVersionUID = -7292366025408405784L;

    private final Map canFmsData;

    public CanFmsEvent(Map canFmsData) {
        this.canFmsData = canFmsData;
    }

    public Map getCanFmsData() {
        return canFmsData;
    }

}
