/*
 * Immutable event carrying four strings that identify and describe a command (command id, device
 * id, type and content) plus a caller-supplied timestamp. All fields are set once in the
 * constructor and exposed through getters, and toString prints every one of them.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class ServerCommandEvent implements Event {

	private static final long serialVersionUID = -5960962198817372062L;

	private final String commandId;
	private final String deviceId;
	private final String commandType;
	private final String commandContent;
	private final long timestamp;

	/**
	 * The parameter is spelled timeStamp but ends up in the field named timestamp.
	 */
	public ServerCommandEvent(final String commandId, 
			   				  final String deviceId, 
			   				  final String commandType, 
			   				  final String commandContent, 
			   				  final long timeStamp) {
		this.commandId = commandId;
		this.deviceId = deviceId;
		this.commandType = commandType;
		this.commandContent = commandContent;
		this.timestamp = timeStamp;
	}

	public String getCommandId() {
		return commandId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getCommandType() {
		return commandType;
	}
	
	public String getCommandContent() {
		return commandContent;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "ServerCommandEvent [commandId=" + commandId + ", deviceId=" + deviceId + ", commandType="
				+ commandType + ", commandContent=" + commandContent + ", timestamp=" + timestamp + "]";
	}

	/**
	 * Static accessor that returns the class's serialVersionUID constant; it does not read any
	 * instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
