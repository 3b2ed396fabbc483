package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.model.attachments.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One operation of the server on the task data: an update ("upd") of trips, locations and
 * attachments, or a delete ("del") of a trip, location or task.
 */
public class Operation implements Serializable {

	private static final long serialVersionUID = 6718013585916224406L;

	private final String id;
	private final String type;
	private String updateMode;
	private boolean ignoreActive;
	private boolean forceDelete;
	private final List trips = new ArrayList();
	private final List locations = new ArrayList();
	private final List attachments = new ArrayList();
	private Task task;

	public Operation(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}

	public boolean isIgnoreActive() {
		return ignoreActive;
	}

	public void setIgnoreActive(boolean ignoreActive) {
		this.ignoreActive = ignoreActive;
	}

	public boolean isForceDelete() {
		return forceDelete;
	}

	public void setForceDelete(boolean forceDelete) {
		this.forceDelete = forceDelete;
	}

	public void registerTrip(Trip trip) {
		trips.add(trip);
	}

	public List getTrips() {
		return trips;
	}

	public void registerLocation(Location location) {
		locations.add(location);
	}

	public List getLocations() {
		return locations;
	}

	public void registerTask(Task task) {
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
	}

	public List getAttachments() {
		return attachments;
	}

	public String toString() {
		return "Operation [id=" + id + ", type=" + type + ", updateMode=" + updateMode + ", ignoreActive=" + ignoreActive
				+ ", forceDelete=" + forceDelete + ", trips=" + trips + ", locations=" + locations + ", task=" + task
				+ ", attachments=" + attachments + "]";
	}
}
