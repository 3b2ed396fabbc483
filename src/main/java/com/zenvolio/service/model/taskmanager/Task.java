package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.R;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.Map;

/**
 * A task of a location; its lifecycle comes from the shared states table below.
 */
public class Task extends Entity {

	private static final long serialVersionUID = -1525871357203911866L;
	public static final int RECEIVED = 1;
	public static final int ACCEPTED = 2;
	public static final int CANCELLED = 3;
	public static final int STARTED = 4;
	public static final int SUCCEEDED = 5;
	public static final int PAUSED = 6;
	public static final int RESUMED = 7;
	public static final int PARTIALLY_SUCCEEDED = 8;
	public static final int FAILED = 9;
	public static final int REJECTED = 10;
	public static final int DELETED = 11;

	private long startTime;
	private long endTime;
	private String type;

	private static final Map statesById = new HashMap();
	static {
		statesById.put(new Integer(RECEIVED), new EntityState(RECEIVED, "RECEIVED", R.string.RECEIVED, 0, new int[]{ACCEPTED, REJECTED}));
		statesById.put(new Integer(ACCEPTED), new EntityState(ACCEPTED, "ACCEPTED", R.string.ACCEPTED, 1, new int[]{STARTED}));
		statesById.put(new Integer(REJECTED), new EntityState(REJECTED, "REJECTED", R.string.REJECTED, 2, new int[]{DELETED}));
		statesById.put(new Integer(STARTED), new EntityState(STARTED, "STARTED", R.string.STARTED, 3, new int[]{PAUSED, SUCCEEDED, PARTIALLY_SUCCEEDED, FAILED, CANCELLED}));
		statesById.put(new Integer(PAUSED), new EntityState(PAUSED, "PAUSED", R.string.PAUSED, 4, new int[]{RESUMED, SUCCEEDED, PARTIALLY_SUCCEEDED, FAILED, CANCELLED}));
		statesById.put(new Integer(RESUMED), new EntityState(RESUMED, "RESUMED", R.string.RESUMED, 3, new int[]{CANCELLED, SUCCEEDED, PARTIALLY_SUCCEEDED, FAILED, PAUSED}));
		statesById.put(new Integer(CANCELLED), new EntityState(CANCELLED, "CANCELLED", R.string.CANCELLED, 5, new int[]{STARTED}));
		statesById.put(new Integer(SUCCEEDED), new EntityState(SUCCEEDED, "SUCCEEDED", R.string.SUCCEEDED, 6, new int[]{DELETED}));
		statesById.put(new Integer(PARTIALLY_SUCCEEDED), new EntityState(PARTIALLY_SUCCEEDED, "PARTIALLY_SUCCEEDED", R.string.PARTIALLY_SUCCEEDED, 6, new int[]{DELETED}));
		statesById.put(new Integer(FAILED), new EntityState(FAILED, "FAILED", R.string.FAILED, 6, new int[]{DELETED}));
		statesById.put(new Integer(DELETED), new EntityState(DELETED, "DELETED", R.string.DELETED, 7, new int[]{}));
	}

	public Task(String id) {
		super(TYPE_TASK, id);
		forceEntityState(RECEIVED);
	}

	public Task(Task task) {
		super(task);
		this.code = task.code;
		this.sequence = task.sequence;
		this.name = task.name;
		this.plannedStartTime = task.plannedStartTime;
		this.plannedEndTime = task.plannedEndTime;
		this.startTime = task.startTime;
		this.endTime = task.endTime;
		this.type = task.type;
	}

	/**
	 * Takes over the descriptive fields; code, state and times stay.
	 */
	public void updateFromEntity(Entity entity) {
		Task task = (Task) entity;
		this.sequence = task.sequence;
		this.name = task.name;
		this.type = task.type;
		setDescription(task.description);
		this.plannedStartTime = task.plannedStartTime;
		this.plannedEndTime = task.plannedEndTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void updateState(int state) {
		updateState(state, Clock.now());
	}

	public void updateState(int state, long lastStateUpdateTime) {
		// a paused task keeps its pause time unless it is resumed
		if (getStateId() == PAUSED && state != RESUMED)
			lastStateUpdateTime = getLastStateUpdateTime();
		this.lastStateUpdateTime = lastStateUpdateTime;
		switch (state) {
			case STARTED:
				startTime = lastStateUpdateTime;
				break;
			case CANCELLED:
				startTime = 0;
				endTime = 0;
				break;
			case SUCCEEDED:
			case PARTIALLY_SUCCEEDED:
			case FAILED:
			case REJECTED:
				endTime = lastStateUpdateTime;
				break;
		}
		setState(state);
	}

	public Map getAllStates() {
		return statesById;
	}

	public EntityState getCurrentEntityState() {
		return (EntityState) statesById.get(new Integer(getStateId()));
	}

	public EntityState getEntityState(int stateId) {
		return (EntityState) statesById.get(new Integer(stateId));
	}

	public String toString() {
		return "Task [code=" + code + ", name=" + name + ", type=" + type + ", description=" + description + ", sequence=" + sequence
				+ ", plannedStartTime=" + plannedStartTime + ", plannedEndTime=" + plannedEndTime + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", state=" + getStateId() + ", id=" + getId() + ", instance id="
				+ Integer.toHexString(System.identityHashCode(this)) + "]";
	}
}
