/*
 * Mutable event reporting a state change at one of three nested levels, trip, location or task,
 * together with device code, timestamp, position and user id. The three constructors fill
 * progressively deeper levels, and fields not passed stay null. The isXStateUpdate methods choose
 * the level from which objects are non-null, with task taking precedence over location and
 * location over trip. Every field has a setter, so the reported level can change after
 * construction.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;

public class TaskManagerStateUpdateEvent implements Event {

    private static final long serialVersionUID = 6447534231191433004L;

    private String deviceCode;
    private long timestamp;
    /**
     * Stored by reference; no copy is made here or in setPosition.
     */
    private PositioningData position;
    private String userId;
    private Trip trip;
    /**
     * Each report string goes with the object at the same level; nothing checks that a report is
     * set when its object is, or the reverse.
     */
    private String tripReport;
    private Location location;
    private String locationReport;
    private Task task;
    private String taskReport;
    /**
     * Only the two longer constructors take this flag; the shortest leaves it at its default,
     * false.
     */
    private boolean hierarchicalStateUpdate;

    /**
     * CTOR
     * 
     * @param deviceCode
     * @param timestamp
     * @param position
     * @param userId
     * @param trip
     * @param tripReport
     */
    public TaskManagerStateUpdateEvent(final String deviceCode, final long timestamp, final PositioningData position, final String userId,
            final Trip trip, final String tripReport) {
        // Leaves location, locationReport, task and taskReport null, so isTripStateUpdate returns
        // true whenever trip is non-null.
        this.deviceCode = deviceCode;
        this.timestamp = timestamp;
        this.position = position;
        this.userId = userId;
        this.trip = trip;
        this.tripReport = tripReport;
    }

    /**
     * CTOR
     * 
     * @param deviceCode
     * @param timestamp
     * @param position
     * @param userId
     * @param trip
     * @param tripReport
     * @param location
     * @param locationReport
     * @param hierarchicalStateUpdate
     */
    public TaskManagerStateUpdateEvent(final String deviceCode, final long timestamp, final PositioningData position, final String userId,
            final Trip trip, final String tripReport, final Location location, final String locationReport,
            final boolean hierarchicalStateUpdate) {
        // Leaves task and taskReport null, so a non-null location makes this a location-level
        // update whatever trip holds.
        this.deviceCode = deviceCode;
        this.timestamp = timestamp;
        this.position = position;
        this.userId = userId;
        this.trip = trip;
        this.tripReport = tripReport;
        this.location = location;
        this.locationReport = locationReport;
        this.hierarchicalStateUpdate = hierarchicalStateUpdate;
    }

    /**
     * CTOR
     * 
     * @param deviceCode
     * @param timestamp
     * @param position
     * @param userId
     * @param trip
     * @param tripReport
     * @param location
     * @param locationReport
     * @param task
     * @param taskReport
     * @param hierarchicalStateUpdate
     */
    public TaskManagerStateUpdateEvent(final String deviceCode, final long timestamp, final PositioningData position, final String userId,
            final Trip trip, final String tripReport, final Location location, final String locationReport, final Task task,
            final String taskReport, final boolean hierarchicalStateUpdate) {
        // Fills every field; a non-null task makes isTaskStateUpdate true regardless of trip and
        // location.
        this.deviceCode = deviceCode;
        this.timestamp = timestamp;
        this.position = position;
        this.userId = userId;
        this.trip = trip;
        this.tripReport = tripReport;
        this.location = location;
        this.locationReport = locationReport;
        this.task = task;
        this.taskReport = taskReport;
        this.hierarchicalStateUpdate = hierarchicalStateUpdate;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(final String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public PositioningData getPosition() {
        return position;
    }

    public void setPosition(final PositioningData position) {
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(final Trip trip) {
        this.trip = trip;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(final Location location) {
        this.location = location;
    }

    public Task getTask() {
        return task;
    }

    /**
     * Setting task or location after construction moves the reported level, e.g. setTask(null) on
     * a task-level event drops it to location level, or to trip level if location is also null.
     */
    public void setTask(final Task task) {
        this.task = task;
    }

    public boolean isHierarchicalStateUpdate() {
        return hierarchicalStateUpdate;
    }

    public void setHierarchicalStateUpdate(final boolean hierarchicalStateUpdate) {
        this.hierarchicalStateUpdate = hierarchicalStateUpdate;
    }

    public String getTripReport() {
        return tripReport;
    }

    public void setTripReport(final String tripReport) {
        this.tripReport = tripReport;
    }

    public String getLocationReport() {
        return locationReport;
    }

    public void setLocationReport(final String locationReport) {
        this.locationReport = locationReport;
    }

    public String getTaskReport() {
        return taskReport;
    }

    public void setTaskReport(final String taskReport) {
        this.taskReport = taskReport;
    }

    /**
     * Task level wins whenever a task is set, even if location or trip is null.
     */
    public boolean isTaskStateUpdate() {
        return task != null;
    }

    public boolean isLocationStateUpdate() {
        // Location level needs a location and no task; trip is not consulted.
        return (location != null && task == null);
    }

    /**
     * Trip level applies only when trip is set and both deeper levels are empty; if all three are
     * null, none of the three methods returns true.
     */
    public boolean isTripStateUpdate() {
        return (trip != null && location == null && task == null);
    }

    @Override
    public String toString() {
        return "TaskManagerStateUpdateEvent [deviceCode=" + deviceCode + ", hierarchicalStateUpdate=" + hierarchicalStateUpdate + ", location="
                + location + ", locationReport=" + locationReport + ", task=" + task + ", taskReport=" + taskReport + ", timestamp=" + timestamp
                + ", position=" + position + ", userId=" + userId + ", trip=" + trip + ", tripReport=" + tripReport + "]";
    }

}
