/*
 * Immutable event carrying one boolean standby flag, read through isStandby, so one type covers
 * both the true and false states.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class StandbyEvent implements Event {

    private final boolean standby;

    /**
     * CTOR
     *
     * @param standby
     */
    public StandbyEvent(boolean standby) {
        this.standby = standby;
    }

    public boolean isStandby() {
        return standby;
    }


}
