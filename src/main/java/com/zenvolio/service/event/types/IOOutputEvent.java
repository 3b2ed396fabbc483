/*
 * Reports the on or off state of one numbered output port. Both values are fixed at construction.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class IOOutputEvent implements Event {

	private final int portNumber;
	private final boolean on;

	public IOOutputEvent(int portNumber, boolean on) {
		this.portNumber = portNumber;
		this.on = on;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public boolean isOn() {
		return on;
	}

}
