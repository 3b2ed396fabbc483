/*
 * Wraps a received IncomingMessage so it can travel as an Event. The message reference is stored
 * and returned unchanged.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.messaging.IncomingMessage;

public class IncomingMessageEvent implements Event {
	private static final long serialVersionUID = -5705994111475518046L;

	private final IncomingMessage message;
	
	public IncomingMessageEvent(IncomingMessage message) {
		this.message = message;
	}

	public IncomingMessage getMessage() {
		return message;
	}
}
