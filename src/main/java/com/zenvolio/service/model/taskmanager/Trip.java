/*
 * Trip entity with planned and actual start and end times, a description and a list of Location
 * children. Its lifecycle uses a static table of EntityState entries keyed by state id.
 * updateState stamps the actual times according to the target state and then records that state,
 * while getCurrentEntityState and getEntityState look ids up in the same table. The copy
 * constructor deep-copies the locations, whereas updateFromEntity copies only scalar fields from
 * another trip.
 */
package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.R;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Trip extends Entity {

	/**
	 * State ids are not in lifecycle order: CANCELLED is 3 and REJECTED is 9, so the numeric order
	 * of ids says nothing about the order of states.
	 */
	public final static int RECEIVED  = 1;
	public final static int ACCEPTED  = 2;
	public final static int REJECTED  = 9;
	public final static int STARTED   = 4;
	public final static int PAUSED    = 5;
	public final static int RESUMED   = 6;
	public final static int CANCELLED = 3;
	public final static int ENDED     = 7;
	public final static int FAILED    = 8;
	public final static int DELETED   = 10;
	
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 4548994454709207091L;
	
	/**
	 * Actual start and end times, written through updateState; CANCELLED resets both to 0.
	 */
	private long startTime;
	private long endTime;
	private String description;

	/**
	 * The static block fills this map once, and every Trip instance shares it. getAllStates
	 * returns this same map, so a change to it affects all trips. It uses raw types: keys are
	 * Integer state ids and values are EntityState objects.
	 */
	private static final Map states = new HashMap();
	static {
		// Each entry passes the id, its name, a string resource, a number and an array of other
		// state ids. For example, RECEIVED lists ACCEPTED and REJECTED, and DELETED lists none.
		// RESUMED reuses the number 3 from STARTED, and ENDED and FAILED share 6.
		states.put(new Integer(RECEIVED),  new EntityState(RECEIVED,  "RECEIVED",  R.string.RECEIVED,  0, new int[]{ACCEPTED, REJECTED}));
		states.put(new Integer(ACCEPTED),  new EntityState(ACCEPTED,  "ACCEPTED",  R.string.ACCEPTED,  1, new int[]{STARTED}));
		states.put(new Integer(REJECTED),  new EntityState(REJECTED,  "REJECTED",  R.string.REJECTED,  2, new int[]{DELETED}));
		states.put(new Integer(STARTED),   new EntityState(STARTED,   "STARTED",   R.string.STARTED,   3, new int[]{PAUSED, ENDED, FAILED, CANCELLED}));
		states.put(new Integer(PAUSED),    new EntityState(PAUSED,    "PAUSED",    R.string.PAUSED,    4, new int[]{RESUMED, ENDED, FAILED, CANCELLED}));
		states.put(new Integer(RESUMED),   new EntityState(RESUMED,   "RESUMED",   R.string.RESUMED,   3, new int[]{CANCELLED, ENDED, FAILED, PAUSED}));
		states.put(new Integer(CANCELLED), new EntityState(CANCELLED, "CANCELLED", R.string.CANCELLED, 5, new int[]{STARTED}));
		states.put(new Integer(ENDED),     new EntityState(ENDED,     "ENDED",     R.string.ENDED,     6, new int[]{DELETED}));
		states.put(new Integer(FAILED),    new EntityState(FAILED,    "FAILED",    R.string.FAILED,    6, new int[]{DELETED}));
		states.put(new Integer(DELETED),   new EntityState(DELETED,   "DELETED",   R.string.DELETED,   7, new int[]{}));
	}	
	
	public Trip(String id) {
		// A new trip starts in RECEIVED with every time left at 0.
		super(0, id);
		forceEntityState(RECEIVED);
	}

	public Trip(String id, String code, long sequence, String name, String description, int state, long plannedStartTime, long plannedEndTime, long startTime, long endTime) {
		super(0, id);
		this.code = code;
		this.sequence = sequence;
		this.name = name;
		this.description = description;
		this.plannedStartTime = plannedStartTime;
		this.plannedEndTime = plannedEndTime;
		this.startTime = startTime;
		this.endTime = endTime;
		// The state is applied last, after all fields are set, through forceEntityState rather
		// than updateState, so startTime and endTime keep the values passed in.
		forceEntityState(state);
	}
	
	public Trip(Trip trip) {
		super(trip);
		this.code = trip.code;
		this.sequence = trip.sequence;
		this.name = trip.name;
		this.description = trip.description;
		this.plannedStartTime = trip.plannedStartTime;
		this.plannedEndTime = trip.plannedEndTime;
		this.startTime = trip.startTime;
		this.endTime = trip.endTime;
		
		// Each location is rebuilt with the Location copy constructor, so the new trip holds its
		// own child objects. Every child must be a Location, or the cast throws
		// ClassCastException. If the source has no child list, setChildEntities is not called
		// here.
		List locations = trip.getChildEntities();
		if (locations != null) {
			List childEntities = new ArrayList();
			for (Iterator iter = locations.iterator(); iter.hasNext(); ) {
				Location location = new Location((Location) iter.next());
				childEntities.add(location);
			}
			setChildEntities(childEntities);
		}
	}

	/**
	 * Takes over the scalar fields of another trip and leaves code, id, state and children as they
	 * are. The argument must be a Trip, or the cast throws ClassCastException.
	 */
	public void updateFromEntity(Entity entity) {
		Trip trip = (Trip) entity;
		this.sequence = trip.sequence;
		this.name = trip.name;
		this.description = trip.description;
		this.plannedStartTime = trip.plannedStartTime;
		this.plannedEndTime = trip.plannedEndTime;
		this.startTime = trip.startTime;
		this.endTime = trip.endTime;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * The state part is left out when the state id is 0. The hex identity hash tells apart copies
	 * that share an id.
	 */
	public String toString() {
		StringBuilder value = new StringBuilder();
		value.append("Trip [code=").append(code)
			 .append(", description=").append(description)
			 .append(", endTime=").append(endTime)
			 .append(", locations=").append(getChildEntities())
			 .append(", name=").append(name)
			 .append(", plannedEndTime=").append(plannedEndTime)
			 .append(", plannedStartTime=").append(plannedStartTime)
			 .append(", sequence=").append(sequence)
			 .append(", startTime=").append(startTime)
			 .append((getStateId() != 0) ? (", state=" + getStateId() + ";" + getCurrentEntityState().getName()) : "")
			 .append(", id=").append(getId())
			 .append(", instance id=").append(Integer.toHexString(System.identityHashCode(this)))
			 .append("]");
		return value.toString();
	}
	
	/**
	 * Uses the current clock time as the transition time.
	 */
	public void updateState(int state) {
		updateState(state, Clock.now());
	}
	
	public void updateState(int state, long lastStateUpdateTime) {
		// a paused trip keeps its pause time unless it is resumed
		if (getStateId() == PAUSED && state != RESUMED)
			lastStateUpdateTime = getLastStateUpdateTime();
		// getStateId above is read before setState runs at the end, so the pause check sees the
		// old state. For example, a trip paused at 1000 and ended at 5000 gets lastStateUpdateTime
		// and endTime of 1000.
		this.lastStateUpdateTime = lastStateUpdateTime;
		// Only STARTED, CANCELLED, ENDED, FAILED and REJECTED touch the actual times; every other
		// state just records the timestamp. A STARTED after CANCELLED sets a fresh startTime.
		switch (state) {
			case STARTED:
				setStartTime(lastStateUpdateTime);
				break;
			case CANCELLED:
				setStartTime(0);
				setEndTime(0);
				break;
			case ENDED:
			case FAILED:
			case REJECTED:
				setEndTime(lastStateUpdateTime);
				break;
		}
		setState(state);
	}
	
	public Map getAllStates() {
		return states;
	}
	
	/**
	 * Returns null when the current id is not a key in the table, for example 0.
	 */
	public EntityState getCurrentEntityState() {
		return (EntityState) states.get(new Integer(getStateId()));
	}
	
	public EntityState getEntityState(int state) {
		return (EntityState) states.get(new Integer(state));
	}
}
