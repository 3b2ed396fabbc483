/*
 * Immutable event carrying a single boolean, read through isUpdated, which its creator fixes when
 * building it.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class TimeUpdatedEvent implements Event {

    private final boolean updated;

    /**
     * CTOR
     *
     * @param updated
     */
    public TimeUpdatedEvent(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
