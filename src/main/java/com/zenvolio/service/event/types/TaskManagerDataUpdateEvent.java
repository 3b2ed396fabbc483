/*
 * Mutable event describing a change to trip, location or task data. The type field is a bit mask
 * built from TRIP, LOCATION and TASK, so one event can flag several kinds at once, while operation
 * is matched exactly against CREATE, UPDATE or DELETE. The isXCreate, isXUpdate and isXDelete
 * helpers each combine one type bit with one operation test.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;

public class TaskManagerDataUpdateEvent implements Event {

    private static final long serialVersionUID = -1160104236972394469L;

    /**
     * Bit flags for type, combined with OR: TRIP | TASK = 0x0005 makes isTrip and isTask true and
     * isLocation false; IGNORE, 0, sets no bit.
     */
    public final static int IGNORE = 0x0000;
    public final static int TRIP = 0x0001;
    public final static int LOCATION = 0x0002;
    public final static int TASK = 0x0004;

    /**
     * These codes are also powers of two, but operation is matched with ==, so a combined value
     * such as CREATE | UPDATE = 0x0003 passes none of the create, update or delete checks.
     */
    public final static int CREATE = 0x0001;
    public final static int UPDATE = 0x0002;
    public final static int DELETE = 0x0004;
    /**
     * REPLACE and SKIP have no helper here; read them through getOperation.
     */
    public final static int REPLACE = 0x0008;
    public final static int SKIP = 0x0010;

    private Trip trip;
    private Location location;
    private Task task;
    /**
     * operation has no setter, so it keeps its constructed value while type and the data objects
     * can change.
     */
    private int operation;
    private int type;

    public TaskManagerDataUpdateEvent(final Trip trip, final Location location, final Task task, final int operation, final int type) {
        this.trip = trip;
        this.location = location;
        this.task = task;
        this.operation = operation;
        this.type = type;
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

    public void setTask(final Task task) {
        this.task = task;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getOperation() {
        return operation;
    }

    /**
     * True only when the TRIP bit is set and operation is exactly CREATE; e.g. type 0x0003 with
     * operation 0x0001 makes both isTripCreate and isLocationCreate true.
     */
    public boolean isTripCreate() {
        return isTrip() && isCreateOperation();
    }

    public boolean isTripUpdate() {
        return isTrip() && isUpdateOperation();
    }

    public boolean isTripDelete() {
        return isTrip() && isDeleteOperation();
    }

    public boolean isLocationCreate() {
        return isLocation() && isCreateOperation();
    }

    public boolean isLocationUpdate() {
        return isLocation() && isUpdateOperation();
    }

    public boolean isLocationDelete() {
        return isLocation() && isDeleteOperation();
    }

    public boolean isTaskCreate() {
        return isTask() && isCreateOperation();
    }

    public boolean isTaskUpdate() {
        return isTask() && isUpdateOperation();
    }

    public boolean isTaskDelete() {
        return isTask() && isDeleteOperation();
    }

    public boolean isTrip() {
        return ((type & TRIP) == TRIP);
    }

    public boolean isLocation() {
        return ((type & LOCATION) == LOCATION);
    }

    public boolean isTask() {
        return ((type & TASK) == TASK);
    }

    private boolean isCreateOperation() {
        return (operation == CREATE);
    }

    private boolean isUpdateOperation() {
        return (operation == UPDATE);
    }

    private boolean isDeleteOperation() {
        return (operation == DELETE);
    }

    @Override
    public String toString() {
        return "TaskManagerDataUpdateEvent [location=" + location + ", operation=" + operation + ", task=" + task + ", trip=" + trip + ", type="
                + type + "]";
    }

}
