/*
 * Holds one message to be sent as a serializable value. Id, reply id, type, recipients, text,
 * sender, creation time and attachment count are fixed at construction, while send, read and error
 * details are filled in later by setters. The constructors chain to the widest one, passing a null
 * reply id and then 0 attachments.
 */
package com.zenvolio.service.model.messaging;

import java.io.Serializable;
import java.util.List;

public class OutgoingMessage implements Serializable {
	
	private static final long serialVersionUID = 7780236749069071584L;
	/**
	 * These have the same values as the incoming message codes but are declared separately, and
	 * the constructors store type unchecked.
	 */
	public static final int TYPE_SMS=0;
	public static final int TYPE_OPERATOR=1;
	
	public static final int PRIORITY_NORMAL=0;
	public static final int PRIORITY_HIGH=1;
	
	private final String id;
	private final String replyToId;
	private final int type;
	/**
	 * Raw list kept as the caller's reference; getRecipients returns that same list.
	 */
	private final List recipients;
	private final String message;
	private final String sender;
	private final long creationTime;
	private final int attachmentCount;
	private long timeSent;
	private long timeRead;
	/**
	 * This is the no-error value that hasError tests; errorTime stays 0 until set, independently
	 * of the type.
	 */
	private int errorType = -1;
	private long errorTime;
	
	
	
	public OutgoingMessage(String id, int type, List recipients, String message, String sender, long creationTime) {
		this(id, null, type, recipients, message, sender,  creationTime);
	}
	public OutgoingMessage(String id, String replyToId, int type, List recipients, String message, String sender, long creationTime) {
		this(id, replyToId, type, recipients, message, sender, creationTime, 0);
	}
	
	public OutgoingMessage(String id, String replyToId, int type, List recipients, String message, String sender, long creationTime, int attachmentCount) {
		super();
		this.id = id;
		this.type = type;
		this.recipients=recipients;
		this.message = message;
		this.sender = sender;
		this.creationTime=creationTime;
		this.replyToId=replyToId;
		this.attachmentCount=attachmentCount;
	}
	public String getId() {
		return id;
	}
	
	public String getReplyToId() {
		return replyToId;
	}
	
	public int getType() {
		return type;
	}
	public List getRecipients() {
		return recipients;
	}
	
	public String getMessage() {
		return message;
	}

	public String getSender() {
		return sender;
	}
	
	public long getCreationTime() {
		return creationTime;
	}
	
	public int getAttachmentCount() {
		return attachmentCount;
	}
	
	public long getTimeSent() {
		return timeSent;
	}
	public void setTimeSent(long timeSent) {
		this.timeSent = timeSent;
	}
	
	/**
	 * A send time of 0 means not sent, so setTimeSent(0) makes isSent false again; isRead works
	 * the same way on the read time.
	 */
	public boolean isSent() {
		return timeSent != 0;
	}
	
	public long getTimeRead() {
		return timeRead;
	}
	public void setTimeRead(long timeRead) {
		this.timeRead = timeRead;
	}
	
	public boolean isRead() {
		return timeRead != 0;
	}
	
	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}
	
	public long getErrorTime() {
		return errorTime;
	}
	public void setErrorTime(long errorTime) {
		this.errorTime = errorTime;
	}
	/**
	 * Only -1 counts as no error. The field starts at -1 on a new message, so this reports false
	 * until an error type is set.
	 */
	public boolean hasError() {
		return errorType != -1;
	}
	
	
}
