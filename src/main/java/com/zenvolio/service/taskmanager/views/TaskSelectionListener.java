/*
 * Asks the implementer to show an entity's list or detail view, and reads back the trip, location
 * and task it currently has selected.
 */
package com.zenvolio.service.taskmanager.views;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;

public interface TaskSelectionListener {

    void showList(Entity entity);
    void showDetail(Entity entity);
    Trip getSelectedTrip();
    Location getSelectedLocation();
    Task getSelectedTask();

}
