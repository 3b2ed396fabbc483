/*
 * Immutable event holding two int codes, a shutdown level and a reason, with no validation of
 * either.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class ShutdownEvent implements Event {

    /**
     * Both codes are stored as given; no constants for their values are declared here, so their
     * meaning rests with the code that creates and reads the event.
     */
    private final int shutdownLevel;
    private final int shutdownReason;

    /**
     * CTOR
     *
     * @param shutdownLevel
     * @param shutdownReason
     */
    public ShutdownEvent(final int shutdownLevel, final int shutdownReason) {
        this.shutdownLevel = shutdownLevel;
        this.shutdownReason = shutdownReason;
    }

    public int getShutdownLevel() {
        return shutdownLevel;
    }

    public int getShutdownReason() {
        return shutdownReason;
    }
}
