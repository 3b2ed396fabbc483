/*
 * Holds one received message as a serializable value. Id, type, sender, text, priority, receive
 * time, destination and attachment count are fixed at construction, while the reply id, read time
 * and attachment references can change later. The shorter constructors chain to the widest one,
 * passing 0 attachments and then a null reply id.
 */
package com.zenvolio.service.model.messaging;

import com.zenvolio.service.model.geo.Coordinate;

import java.io.Serializable;
import java.util.List;

public class IncomingMessage implements Serializable {
	
	private static final long serialVersionUID = 3957590607728001197L;
	/**
	 * Type and priority are stored as given; no constructor checks them against these codes.
	 */
	public static final int TYPE_SMS=0;
	public static final int TYPE_OPERATOR=1;
	
	public static final int PRIORITY_NORMAL=0;
	public static final int PRIORITY_HIGH=1;
	
	private final String id;
	private String replyToId;
	private final int type;
	private final String sender;
	private final String message;
	private final int priority;
	private final long receiveTime;
	private final Coordinate destination;
	private final int attachmentCount;
	private long timeRead;
	/**
	 * No constructor sets this raw list, so it is null until setAttachmentReferences runs.
	 */
	private List attachmentReferences;
	
	
	public IncomingMessage(String id, int type, String sender, String message,  int priority, long receiveTime, Coordinate destination) {
		this(id,  type, sender, message, priority, receiveTime, destination,0);
	}
	
	public IncomingMessage(String id, int type, String sender, String message,  int priority, long receiveTime, Coordinate destination, int attachmentCount) {
		this(id, null, type, sender, message, priority, receiveTime, destination, attachmentCount);
	}
	public IncomingMessage(String id, String replyToId, int type, String sender, String message,  int priority, long receiveTime, Coordinate destination, int attachmentCount) {
		super();
		this.id = id;
		this.replyToId=replyToId;
		this.type = type;
		this.sender = sender;
		this.message = message;
		this.priority=priority;
		this.receiveTime=receiveTime;
		this.destination=destination;
		this.attachmentCount=attachmentCount;
	}

	public String getId() {
		return id;
	}
	
	public String getReplyToId() {
		return replyToId;
	}
	
	public void setReplyToId(String replyToId) {
		this.replyToId = replyToId;
	}
	
	public int getType() {
		return type;
	}
	
	public String getSender() {
		return sender;
	}
	
	public String getMessage() {
		return message;
	}

	public int getPriority() {
		return priority;
	}
	
	public long getReceiveTime() {
		return receiveTime;
	}
	
	public long getTimeRead() {
		return timeRead;
	}
	
	public void setTimeRead(long timeRead) {
		this.timeRead = timeRead;
	}
	
	/**
	 * The read time starts at 0, so a new message is unread until a non-zero time is set, and
	 * storing 0 makes it unread again.
	 */
	public boolean isRead() {
		return timeRead != 0;
	}
	
	/**
	 * Replied status is just a non-null reply id, so setReplyToId(null) clears it.
	 */
	public boolean isReplied() {
		return replyToId != null;
	}
	
	public Coordinate getDestination() {
		return destination;
	}
	
	public int getAttachmentCount() {
		return attachmentCount;
	}
	
	public List getAttachmentReferences() {
		return attachmentReferences;
	}
	
	public void setAttachmentReferences(List attachmentReferences) {
		this.attachmentReferences=attachmentReferences;
	}
}
