/*
 * Wraps an OutgoingMessage so it can be passed around as an Event. The same message instance is
 * stored and returned.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.messaging.OutgoingMessage;

public class OutgoingMessageEvent implements Event {
	private static final long serialVersionUID = 2055154191707005111L;

	private final OutgoingMessage message;

	public OutgoingMessageEvent(OutgoingMessage message) {
		this.message = message;
	}

	public OutgoingMessage getMessage() {
		return message;
	}
}
