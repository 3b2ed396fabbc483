/*
 * Records when a message, identified by its id, was sent, with TYPE_INCOMING or TYPE_OUTGOING for
 * its direction. These constants have the same values as MessageReadEvent's.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class MessageSentEvent implements Event {
	private static final long serialVersionUID = 7484789274692343714L;

	public static final int TYPE_INCOMING = 0;
	public static final int TYPE_OUTGOING = 1;

	private final String messageId;
	private final long timeSent;	
	private final int type;
	
	/**
	 * The type is not checked against the two constants.
	 */
	public MessageSentEvent(String messageId, long timeSent, int type) {
		this.messageId = messageId;
		this.timeSent = timeSent;
		this.type = type;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTimeSent() {
		return timeSent;
	}

	public int getType() {
		return type;
	}
}
