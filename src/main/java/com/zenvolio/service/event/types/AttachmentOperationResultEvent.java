package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.attachments.OperationResult;

/**
 * The result of an operation of the server, to be sent back.
 */
public class AttachmentOperationResultEvent implements Event {

	private final OperationResult operationResult;

	public AttachmentOperationResultEvent(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
