/*
 * Describes one configuration list update: the list's name and version, a listType from the TYPE_
 * constants, and three JSON objects holding the added, updated and removed entries. The
 * constructor stores each JSON object as given, so the getters return the same instances the
 * sender passed in.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

import org.json.JSONObject;

/**
 * Event thrown when a configuration list update is received. The list type
 * is one of TYPE_DELTA, TYPE_REPLACE or TYPE_REMOVE.
 */
public class ConfigurationListUpdateEvent implements Event {
	private static final long serialVersionUID = -1263235627843911912L;

	public static final int TYPE_DELTA = 0;
	public static final int TYPE_REPLACE = 1;
	public static final int TYPE_REMOVE = 2;
	
	private final String listName;
	private final int listVersion;
	private final int listType;

	private final JSONObject additions;
	private final JSONObject updates;
	private final JSONObject removals;
	
	/**
	 * No argument is validated, so listType values outside 0 to 2 and null JSON objects are kept
	 * as they are.
	 */
	public ConfigurationListUpdateEvent(String listName, int listVersion, int listType, JSONObject additions, JSONObject updates, JSONObject removals) {
		this.listName = listName;
		this.listVersion = listVersion;
		this.listType = listType;
		this.additions = additions;
		this.updates = updates;
		this.removals = removals;
	}

	public String getListName() {
		return listName;
	}
	
	public int getListVersion() {
		return listVersion;
	}

	public int getListType() {
		return listType;
	}

	public JSONObject getAdditions() {
		return additions;
	}

	public JSONObject getUpdates() {
		return updates;
	}

	public JSONObject getRemovals() {
		return removals;
	}
}
