/*
 * Signals an ignition on or off change, with flags for whether the event was raised at boot and
 * whether the state changed since the last boot, plus the time of the change.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

/**
 * Event fired when the ignition status changes
 */
public class IgnitionEvent implements Event {
	private static final long serialVersionUID = -7558101979917987089L;

	private final boolean on;
	private final boolean bootEvent;
	private final boolean changedSinceLastBoot;
	private final long ignitionTime;

	/**
	 * Used for a change at runtime: both boot flags are false, and the time is taken from
	 * Clock.now() when the event is built.
	 */
	public IgnitionEvent(boolean on) {
		this(on, false, false, Clock.now());
	}

	public IgnitionEvent(boolean on, boolean bootEvent, boolean changedSinceLastBoot, long ignitionTime) {
		this.on = on;
		this.bootEvent = bootEvent;
		this.changedSinceLastBoot = changedSinceLastBoot;
		this.ignitionTime = ignitionTime;
	}

	public boolean isOn() {
		return on;
	}
	
	public boolean isBootEvent() {
		return bootEvent;
	}

	public boolean isChangedSinceLastBoot() {
		return changedSinceLastBoot;
	}

	public long getIgnitionTime() {
		return ignitionTime;
	}
}
