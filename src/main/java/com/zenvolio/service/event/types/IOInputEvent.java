/*
 * Reports the on or off state of one input port, with an alarm flag telling whether it is the
 * configured alarm input.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class IOInputEvent implements Event {

	private final int portNumber;
	private final boolean on;
	private final boolean alarm;

	/**
	 * The two-argument form sets alarm to false.
	 */
	public IOInputEvent(int portNumber, boolean on) {
		this.portNumber = portNumber;
		this.on = on;
		this.alarm = false;
	}

	/**
	 * alarm: the port is the configured alarm input.
	 */
	public IOInputEvent(int portNumber, boolean on, boolean alarm) {
		this.portNumber = portNumber;
		this.on = on;
		this.alarm = alarm;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public boolean isOn() {
		return on;
	}

}
