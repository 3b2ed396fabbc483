package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Thrown when the framework has been started
 */
public class FrameworkStartedEvent implements Event {
	private final long startTime;
	
	/**
	 * startTime is supplied by the caller rather than read from Clock.
	 */
	public FrameworkStartedEvent(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}
}
