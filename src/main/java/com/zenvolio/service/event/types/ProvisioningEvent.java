/*
 * Reports a provisioning outcome as a single short state: one of the five constants for software
 * status, an unknown unit or configuration status. The value is not validated.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class ProvisioningEvent implements Event {

	public static final short SOFTWARE_UP_TO_DATE = 0;
	public static final short SOFTWARE_NEEDS_UPDATE = 1;
	public static final short UNIT_UNKNOWN = 2;
	public static final short CONFIGURATION_UPDATED = 3;
	public static final short CONFIGURATION_UP_TO_DATE = 4;

	private final short state;
	
	public ProvisioningEvent(short state) {
		this.state = state;
	}

	public short getState() {
		return state;
	}
}
