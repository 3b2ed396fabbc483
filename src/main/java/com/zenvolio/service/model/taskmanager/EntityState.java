package com.zenvolio.service.model.taskmanager;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One state of an entity's lifecycle: its id, name, the string resource that shows it, its state
 * type (0 received, 1 accepted, 2 rejected, 3 active, 4 paused, 5 cancelled, 6 ended, 7 deleted)
 * and the ids of the states it may go to next.
 */
public class EntityState implements Serializable {

	private static final long serialVersionUID = -3160785224717915532L;

	private final int stateId;
	private final String name;
	private final int displayNameResource;
	private final int stateType;
	private final int[] transitions;

	public EntityState(int stateId, String name, int displayNameResource, int stateType, int[] transitions) {
		this.stateId = stateId;
		this.name = name;
		this.displayNameResource = displayNameResource;
		this.stateType = stateType;
		this.transitions = transitions;
	}

	public int getStateId() {
		return stateId;
	}

	public String getName() {
		return name;
	}

	public int getStateType() {
		return stateType;
	}

	public int getLabelResourceId() {
		return displayNameResource;
	}

	public String getDisplayName(Context context) {
		return context.getString(displayNameResource);
	}

	/** The ids of the states that may follow this one, as Integers. */
	public List getNextStates() {
		List next = new ArrayList(transitions.length);
		for (int i = 0; i < transitions.length; i++)
			next.add(Integer.valueOf(transitions[i]));
		return next;
	}

	public boolean isTransitionAllowed(int stateId) {
		return getNextStates().contains(Integer.valueOf(stateId));
	}

	public String toString() {
		return name;
	}
}
