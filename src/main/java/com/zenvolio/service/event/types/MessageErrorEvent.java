/*
 * Reports that the message with the given id failed, with the time of the failure and an error
 * code. ERROR_DELIVERY_FAILED (0) is the only code defined here.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class MessageErrorEvent implements Event {
	private static final long serialVersionUID = -954518145792512486L;

	public static final int ERROR_DELIVERY_FAILED = 0;

	private final String messageId;
	private final long time;
	private final int error;
	
	public MessageErrorEvent(String messageId, long time, int error) {
		this.messageId = messageId;
		this.time = time;
		this.error = error;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTime() {
		return time;
	}

	public int getError() {
		return error;
	}
}
