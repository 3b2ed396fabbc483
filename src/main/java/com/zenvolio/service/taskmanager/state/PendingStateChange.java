/*
 * Holds one requested state change: the target entity, the target state id, its string parameters
 * and a caller-supplied update time, plus the manager it belongs to and the clock time when it was
 * built.
 */
package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

/**
 * Holds a state change which has not yet been processed.
 * 
 */
class PendingStateChange {
	final StateManager	manager;
	private final int	stateId;
	private final Entity				entity;
	private final Map<String, String>	params;
	/**
	 * Set from Clock.now() in the constructor, so it records when this object was built,
	 * separately from the caller's updateTime.
	 */
	private final long					createdTime;
	private final long					updateTime;

	public PendingStateChange(final StateManager manager, final Entity entity, final int stateId, final Map<String, String> params, final long updateTime) {
		this.manager = manager;
		this.stateId = stateId;
		this.entity = entity;
		// The map is stored by reference, so later changes by the caller show through getParams.
		this.params = params;
		createdTime = Clock.now();
		this.updateTime = updateTime;
	}

	public int getStateId() {
		return stateId;
	}

	public Entity getEntity() {
		return entity;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public long getUpdateTime() {
		return updateTime;
	}

}
