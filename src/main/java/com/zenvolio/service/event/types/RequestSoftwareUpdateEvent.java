/*
 * Immutable event holding one boolean, forceUpdate, set in the constructor and read back through
 * isForceUpdate.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class RequestSoftwareUpdateEvent implements Event {

	private static final long serialVersionUID = 3864525888649324328L;

	/**
	 * Final, so the flag cannot change once the event exists.
	 */
	private final boolean forceUpdate;

	/**
	 * CTOR
	 * 
	 * @param forceUpdate
	 */
	public RequestSoftwareUpdateEvent(final boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}
}
