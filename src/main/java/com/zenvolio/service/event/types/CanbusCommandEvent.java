/*
 * Carries a CAN bus command request: a command type from the COMMAND_ constants, its string
 * arguments, and optional persistent-data deletion settings. It is stamped with Clock.now() when
 * it is built. All fields are final and are set once in the four-argument constructor, which the
 * two-argument one delegates to.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

/**
 * Event that can be fired by the application UI or some other process to
 * execute a canbus command
 */
public class CanbusCommandEvent implements Event {
	private static final long serialVersionUID = -7909582788618274719L;

	public static final int COMMAND_SET_MILEAGE = 0;
	public static final int COMMAND_CLEAR_MEMORY = 1;
	public static final int COMMAND_ACTIVATE_PTO = 2;
	public static final int COMMAND_DEACTIVATE_PTO = 3;
	public static final int COMMAND_REBOOT_CANBUS_DEVICE = 4;

	private final int commandType;
	private final String[] commands;
	private final Map deletePersistentData;
	private final boolean rebootNeededAfterPersistencyDelete;
	private final long timestamp;

	/**
	 * Short form for commands that delete no persistent data. The map is null and no reboot is
	 * flagged, so consumers must handle a null getDeletePersistentData().
	 */
	public CanbusCommandEvent(int commandType, String[] commands) {
		this(commandType, commands, null, false);
	}

	public CanbusCommandEvent(int commandType, String[] commands, Map deletePersistentData, boolean rebootNeededAfterPersistencyDelete) {
		this.commandType = commandType;
		this.commands = commands;
		this.deletePersistentData = deletePersistentData;
		this.rebootNeededAfterPersistencyDelete = rebootNeededAfterPersistencyDelete;
		// This is the creation time of the event, not a time supplied by the caller.
		timestamp = Clock.now();
	}

	public int getCommandType() {
		return commandType;
	}

	public String[] getCommands() {
		return commands;
	}

	public Map getDeletePersistentData() {
		return deletePersistentData;
	}

	public boolean isRebootNeededAfterPersistencyDelete() {
		return rebootNeededAfterPersistencyDelete;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
