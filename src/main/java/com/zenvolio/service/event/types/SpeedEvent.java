/*
 * Immutable event carrying a single int speed value, stored as given with no range check or unit
 * conversion.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class SpeedEvent implements Event {

	private static final long serialVersionUID = 7491877114905826329L;

	private final int speed;

	/**
	 * CTOR
	 *
	 * @param speed
	 */
	public SpeedEvent(int speed) {
		this.speed = speed;
	}

	public int getSpeed() {
		return speed;
	}
}
