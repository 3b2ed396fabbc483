/*
 * Immutable event holding a single flag that tells whether the battery is in use.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class BatteryEvent implements Event {

    private static final long serialVersionUID = 7207571667876939361L;

    private final boolean batteryInUse;

    public BatteryEvent(boolean batteryInUse) {
        this.batteryInUse = batteryInUse;
    }

    public boolean isBatteryInUse() {
        return batteryInUse;
    }

}
