/*
 * Wraps a LogoutEvent in its own event type; the wrapped event is stored as given and handed back
 * unchanged by getLogoutEvent.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class RemoteLogoutEvent implements Event {

	private static final long serialVersionUID = -2748488384823291379L;

	private final LogoutEvent logoutEvent;

    /**
     * CTOR
     *
     * @param logoutEvent
     */
    public RemoteLogoutEvent(LogoutEvent logoutEvent) {
        this.logoutEvent = logoutEvent;
    }

    public LogoutEvent getLogoutEvent() {
        return logoutEvent;
    }

}
