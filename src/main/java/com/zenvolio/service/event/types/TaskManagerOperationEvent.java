package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.taskmanager.Operation;

/**
 * An operation that the server sent, parsed.
 */
public class TaskManagerOperationEvent implements Event {

	private final Operation operation;

	public TaskManagerOperationEvent(Operation operation) {
		this.operation = operation;
	}

	public Operation getOperation() {
		return operation;
	}
}
