/*
 * Immutable event that wraps a map of diagnostic values, held by reference without copying.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import java.util.Map;

/**
 * Event used to transport CAN/FMS diagnostics data.
 */
public class CanFmsDiagnosticsEvent implements Event {

    private static final long serialVersionUID = -7292366025408405784L;

    private final Map canFmsData;

    public CanFmsDiagnosticsEvent(Map canFmsData) {
        this.canFmsData = canFmsData;
    }

    public Map getCanFmsData() {
        return canFmsData;
    }

}
