package com.zenvolio.service.model.taskmanager;

import java.io.Serializable;

/**
 * A warning in an operation's result: a part of the operation that was ignored, with the code of
 * the entity it concerned.
 */
public class OperationWarning implements Serializable {

	private static final long serialVersionUID = -2271871290263839318L;

	public static final String IGNORED_UPDATE_ACTIVE = "IGNORED_UPDATE_ACTIVE";
	public static final String IGNORED_UPDATE_ENDED = "IGNORED_UPDATE_ENDED";
	public static final String IGNORED_DELETE_ACTIVE = "IGNORED_DELETE_ACTIVE";
	public static final String IGNORED_DELETE_ENDED = "IGNORED_DELETE_ENDED";

	private static final String[] TYPES = { "trip", "location", "task" };

	private final String code;
	private final String type;
	private final String entityCode;

	private OperationWarning(String code, Entity entity) {
		this.code = code;
		this.type = TYPES[entity.getEntityType()];
		this.entityCode = entity.getCode();
	}

	public static OperationWarning createIgnoredUpdateWarningForActiveState(Entity entity) {
		return new OperationWarning(IGNORED_UPDATE_ACTIVE, entity);
	}

	public static OperationWarning createIgnoredUpdateWarningForEndedState(Entity entity) {
		return new OperationWarning(IGNORED_UPDATE_ENDED, entity);
	}

	public static OperationWarning createIgnoredDeletedWarningForActiveState(Entity entity) {
		return new OperationWarning(IGNORED_DELETE_ACTIVE, entity);
	}

	public static OperationWarning createIgnoredDeletedWarningForEndedState(Entity entity) {
		return new OperationWarning(IGNORED_DELETE_ENDED, entity);
	}

	/** The warning's code. */
	public String getCode() {
		return code;
	}

	/** The entity's type as the protocol names it: trip, location or task. */
	public String getType() {
		return type;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public String toString() {
		return "OperationWarning [code=" + code + ", type=" + type + ", entityCode=" + entityCode + "]";
	}
}
