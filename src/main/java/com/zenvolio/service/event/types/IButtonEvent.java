/*
 * Reports a key id together with its state, one of UNKNOWN, PLUGGED or UNPLUGGED. The state is not
 * checked against these three values.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class IButtonEvent implements Event {
	public static final int UNKNOWN = 0;
	public static final int PLUGGED = 1;
	public static final int UNPLUGGED = 2;

	private final String keyId;
	private final int state;

	public IButtonEvent(String keyId, int state) {
		this.keyId = keyId;
		this.state = state;
	}

	public String getKeyId() {
		return keyId;
	}

	public int getState() {
		return state;
	}
}
