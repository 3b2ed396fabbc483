/*
 * Models a location in the task-manager hierarchy: a location-type Entity with a position,
 * contacts, recorded start and end times and child tasks. All instances share one static state
 * table, and constructors set the first state through forceEntityState, which skips ids missing
 * from it. updateState records the change time, sets or clears start and end times by target
 * state, then stores the state unchecked. The copy constructor rebuilds tasks and contacts as new
 * objects but shares the position.
 */
package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.R;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Location extends Entity {
	
	private static final long serialVersionUID = 5872579122979640513L;
	public static final int RECEIVED=1;
	public static final int ACCEPTED=2;
	public static final int CANCELLED=3;
	public static final int NAVIGATION_STARTED=4;
	public static final int ARRIVED=5;
	public static final int PAUSED=6;
	public static final int RESUMED=7;
	
	public static final int DEPARTED=8;
	public static final int FAILED=9;
	public static final int REJECTED=10;
	public static final int DELETED=11;
	
	private long startTime ;
	private long endTime;
	
	/**
	 * Synchronized so single add, remove and clear calls can come from different threads;
	 * getContacts returns a copy rather than this list.
	 */
	private List contacts = Collections.synchronizedList(new LinkedList());
	private LocationPosition position;
	
	/**
	 * Keys are boxed Integer state ids, so every lookup boxes its id; getAllStates hands out this
	 * shared map itself.
	 */
	private static final Map statesById = new HashMap();
	
	static{
		statesById.put(new Integer(RECEIVED), new EntityState(RECEIVED, "RECEIVED", R.string.RECEIVED, 0, new int[]{ACCEPTED, REJECTED}));
		statesById.put(new Integer(ACCEPTED), new EntityState(ACCEPTED, "ACCEPTED", R.string.ACCEPTED, 1, new int[]{NAVIGATION_STARTED, ARRIVED}));
		statesById.put(new Integer(REJECTED), new EntityState(REJECTED, "REJECTED", R.string.REJECTED, 2, new int[]{DELETED}));
		statesById.put(new Integer(NAVIGATION_STARTED), new EntityState(NAVIGATION_STARTED, "NAVIGATION_STARTED", R.string.NAVIGATION_STARTED, 1, new int[]{ARRIVED}));
		statesById.put(new Integer(ARRIVED), new EntityState(ARRIVED, "ARRIVED", R.string.ARRIVED, 3, new int[]{PAUSED, DEPARTED, FAILED, CANCELLED}));
		statesById.put(new Integer(PAUSED), new EntityState(PAUSED, "PAUSED", R.string.PAUSED, 4, new int[]{NAVIGATION_STARTED, RESUMED, DEPARTED, FAILED, CANCELLED}));
		statesById.put(new Integer(RESUMED), new EntityState(RESUMED, "RESUMED", R.string.RESUMED, 3, new int[]{CANCELLED, DEPARTED, FAILED, PAUSED}));
		statesById.put(new Integer(CANCELLED), new EntityState(CANCELLED, "CANCELLED", R.string.CANCELLED, 5, new int[]{NAVIGATION_STARTED, ARRIVED}));
		statesById.put(new Integer(DEPARTED), new EntityState(DEPARTED, "DEPARTED", R.string.DEPARTED, 6, new int[]{DELETED}));
		statesById.put(new Integer(FAILED), new EntityState(FAILED, "FAILED", R.string.FAILED, 6, new int[]{DELETED}));
		statesById.put(new Integer(DELETED), new EntityState(DELETED, "DELETED", R.string.DELETED, 7, new int[]{}));
	}
	
	public Location (String id){
		super(TYPE_LOCATION, id);
		// forceEntityState sets only the state, leaving lastStateUpdateTime and the start and end
		// times at 0.
		forceEntityState(RECEIVED);
	}
	
	public Location(String id, String code, long sequence, String name, String description, int stateId, LocationPosition position, long plannedStartTime, long plannedEndTime, long lastUpdateTime) {
		super(TYPE_LOCATION, id);
		this.code = code;
		this.sequence=sequence;
		this.name = name;
		this.description = description;
		this.position = position;
		this.plannedStartTime=plannedStartTime;
		this.plannedEndTime=plannedEndTime;
		// An id not in the table, for example 0, is skipped, so the location keeps the default
		// state 0.
		forceEntityState(stateId);
	}
	
	public Location (Location location){
		super(location);
		this.code = location.code;
		this.sequence=location.sequence;
		this.name = location.name;
		this.description = location.description;
		this.position = location.position;
		this.plannedStartTime=location.plannedStartTime;
		this.plannedEndTime=location.plannedEndTime;
		// Each task becomes a new Task built from the old one, and setChildEntities points it at
		// this copy and sorts the list.
		List tasks=location.getChildEntities();
		if(tasks!=null){
			List newTasks=new ArrayList();
			for (Iterator iterator = tasks.iterator(); iterator.hasNext();)
				newTasks.add(new Task((Task)iterator.next()));
			setChildEntities(newTasks);
		}
		List contacts=location.getContacts();
		if(contacts!=null){
			List newContacts=new ArrayList();
			for (Iterator iterator = contacts.iterator(); iterator.hasNext();)
				newContacts.add(new LocationContact((LocationContact)iterator.next()));
			// The rebuilt contacts go into a plain ArrayList, which takes the place of the
			// synchronized list.
			this.contacts=newContacts;
		}
	}
	
	/**
	 * Takes planned data from another location, leaving id, code, state, recorded times and child
	 * tasks as they are; a non-Location argument throws ClassCastException.
	 */
	public void updateFromEntity(Entity entity){
		Location other = (Location)entity;
		this.sequence=other.sequence;
		this.name = other.name;
		// Goes through setDescription so the integration tags are parsed afresh.
		this.setDescription(other.description);
		this.position = other.position;
		this.plannedStartTime=other.plannedStartTime;
		this.plannedEndTime=other.plannedEndTime;
		
		// Refills this location's own contact list in place rather than swapping in the other's.
		this.replaceContacts(other.getContacts());
	}
	
	public LocationPosition getPosition() {
		return position;
	}

	public void setPosition(LocationPosition position) {
		this.position = position;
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
	 * Changes to the returned list do not reach this location; addContact, removeContact and
	 * clearContacts change it.
	 */
	public List getContacts() {
		return new ArrayList(contacts);
	}
	
	private void replaceContacts(List contacts){
		if(contacts!=null){
			this.contacts.clear();
			this.contacts.addAll(contacts);
		}
	}

	public void addContact(LocationContact contact) {
		if(contact!=null)
			contacts.add(contact);
	}
	
	public void removeContact(LocationContact contact) {
		if(contact!=null)
			contacts.remove(contact);
	}
	
	public void clearContacts() {
		contacts.clear();
	}	

	public String toString() {
		return "Location ["+"code="+code+", contacts="+contacts+", position="+position+", description="+description+", endTime="+endTime+", tasks="+getChildEntities()+", name="+name+", plannedEndTime="+plannedEndTime+", plannedStartTime="+plannedStartTime+", sequence="+sequence+", startTime="+startTime+", state="+this.getStateId()+";"+(this.getCurrentEntityState()!=null ? this.getCurrentEntityState().getName() : null)+", id="+getId()+", instance id="+Integer.toHexString(System.identityHashCode(this))+"]";
	}
	
	public void updateState(int stateId){
		updateState(stateId, Clock.now());
	}
	
	public void updateState(int stateId, long lastStateUpdateTime){
		long stateTime=lastStateUpdateTime;
		// While paused, any change other than RESUMED keeps the pause time: paused at 1000,
		// updateState(DEPARTED, 5000) records 1000 as both the end time and the update time.
		if(getStateId() == PAUSED && stateId!= RESUMED)
			stateTime=getLastStateUpdateTime();
		this.lastStateUpdateTime=stateTime;
		switch(stateId){
			case(CANCELLED):
				setStartTime(0);
				setEndTime(0);
				break;
			case(ARRIVED):
				setStartTime(stateTime);
				break;
			case(DEPARTED):
			case(FAILED):
			case(REJECTED):
				setEndTime(stateTime);
				break;
		}
		// No check against statesById happens here, so any id is stored.
		setState(stateId);
	}

	public Map getAllStates() {
		return statesById;
	}

	public EntityState getCurrentEntityState() {
		// Null when the current id is not in the table, such as the default 0.
		return (EntityState) statesById.get(new Integer(getStateId()));
	}
	
	public EntityState getEntityState(int stateId) {
		return (EntityState) statesById.get(new Integer(stateId));
	}

}
