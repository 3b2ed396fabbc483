/*
 * Immutable snapshot of which trip, location and task are currently set, any of which may be null.
 * Each isXActive method only tests its matching field against null, so passing null for a level
 * marks it inactive.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;

public class TaskManagerActiveStateUpdateEvent implements Event {

    private final static long serialVersionUID = -1671060985035254856L;

    private final Trip trip;
    private final Location location;
    private final Task task;

    /**
     * CTOR
     *
     * @param trip
     * @param location
     * @param task
     */
    public TaskManagerActiveStateUpdateEvent(final Trip trip, final Location location, final Task task) {
        this.trip = trip;
        this.location = location;
        this.task = task;
    }

    public Trip getTrip() {
        return trip;
    }

    public Location getLocation() {
        return location;
    }

    public Task getTask() {
        return task;
    }

    /**
     * The three flags are independent: a task can report active while trip is null, since nothing
     * here ties the levels together.
     */
    public boolean isTaskActive() {
        return task != null;
    }

    public boolean isLocationActive() {
        return location != null;
    }

    public boolean isTripActive() {
        return trip != null;
    }

}
