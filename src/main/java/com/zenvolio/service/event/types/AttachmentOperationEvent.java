package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.taskmanager.Operation;

/**
 * An operation that the server sent, parsed.
 */
public class AttachmentOperationEvent implements Event {

	private final Operation operation;

	public AttachmentOperationEvent(Operation operation) {
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}
}
