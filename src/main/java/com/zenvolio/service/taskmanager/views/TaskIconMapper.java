/*
 * Maps the numeric state id of a trip, location or task to a drawable resource, and returns
 * task_unknown for any id without a case. Each entity type has its own table, so the same id can
 * give a different icon depending on the type.
 */
package com.zenvolio.service.taskmanager.views;

import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;

public class TaskIconMapper {

	/**
	 * Get a proper icon for a certain trip state
	 */
	public static int getTripIcon(final Trip trip) {
		switch (trip.getStateId()) {
		case 1:
			return R.drawable.task_received;
		case 2:
			return R.drawable.task_accepted;
		// Trip state 3 returns the same icon as state 1.
		case 3:
			return R.drawable.task_received;
		case 4:
		// 4 and 6 fall through to one shared icon.
		case 6:
			return R.drawable.task_play;
		case 5:
			return R.drawable.task_pause;
		case 7:
			return R.drawable.task_finish;
		// Trips have no case 8, so an id of 8 gets the unknown icon.
		case 9:
			return R.drawable.task_rejected;
		default:
			return R.drawable.task_unknown;
		}
	}

	/**
	 * Get a proper icon for a certain location state
	 */
	public static int getLocationIcon(final Location location) {
		switch (location.getStateId()) {
		case 1:
			return R.drawable.task_received;
		case 2:
			return R.drawable.task_accepted;
		case 3:
			return R.drawable.task_cancelled;
		case 4:
			return R.drawable.task_navigate;
		case 5:
			return R.drawable.task_arrived;
		case 6:
			return R.drawable.task_pause;
		case 7:
		// For locations, 7 and 8 share the finish icon, and id 9 falls to the default.
		case 8:
			return R.drawable.task_finish;
		case 10:
			return R.drawable.task_rejected;
		default:
			return R.drawable.task_unknown;
		}
	}

	/**
	 * Get a proper icon for a certain task state
	 */
	public static int getTaskIcon(final Task task) {
		switch (task.getStateId()) {
		// For tasks, 1 and 3 both return the cancelled icon.
		case 1:
			return R.drawable.task_cancelled;
		case 2:
			return R.drawable.task_accepted;
		case 3:
			return R.drawable.task_cancelled;
		case 4:
		// 4 and 7 share the play icon, while 5, 8 and 9 each get a distinct finish icon.
		case 7:
			return R.drawable.task_play;
		case 5:
			return R.drawable.task_finish_succes;
		case 6:
			return R.drawable.task_pause;
		case 8:
			return R.drawable.task_finish_warning;
		case 9:
			return R.drawable.task_finish_failed;
		case 10:
			return R.drawable.task_rejected;
		default:
			return R.drawable.task_unknown;
		}
	}
}
