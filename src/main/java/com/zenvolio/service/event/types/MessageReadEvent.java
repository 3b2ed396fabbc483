/*
 * Records that a message, identified by its id, was read at a given time. TYPE_INCOMING or
 * TYPE_OUTGOING tells which direction the message travelled.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class MessageReadEvent implements Event {
	private static final long serialVersionUID = -8565823984767649510L;

	public static final int TYPE_INCOMING = 0;
	public static final int TYPE_OUTGOING = 1;

	private final String messageId;
	private final long timeRead;	
	private final int type;
	
	/**
	 * The type is not checked against the two constants.
	 */
	public MessageReadEvent(String messageId, long timeRead, int type) {
		this.messageId = messageId;
		this.timeRead = timeRead;
		this.type = type;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTimeRead() {
		return timeRead;
	}

	public int getType() {
		return type;
	}
}
