/*
 * Turns a JSON message whose root holds a "list" object into a ConfigurationListUpdateEvent, and
 * maps the textual list type to an integer code. If list, code, version or type is missing or has
 * the wrong type, the JSONException goes to the caller. The additions, updates and removals
 * objects are optional and are passed on as null when absent.
 */
package com.zenvolio.service.provisioning.parser;

import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationListParser {
	private static final String LIST_KEY = "list";
	private static final String CODE_KEY = "code";
	private static final String VERSION_KEY = "version";
	private static final String TYPE_KEY = "type";
	private static final String ADDITIONS_KEY = "additions";
	private static final String UPDATES_KEY ="updates";
	private static final String REMOVALS_KEY = "removals";
	public static ConfigurationListUpdateEvent parse(String msg)  throws JSONException {
		JSONObject root = new JSONObject(msg);
		JSONObject list = root.getJSONObject(LIST_KEY);
		String code = list.getString(CODE_KEY);
		int version = list.getInt(VERSION_KEY);
		String type = list.getString(TYPE_KEY);
		
		JSONObject additions = list.optJSONObject(ADDITIONS_KEY);
		JSONObject updates = list.optJSONObject(UPDATES_KEY);
		JSONObject removals = list.optJSONObject(REMOVALS_KEY);
		
		// 0 = delta, 1 = replace, 2 = remove, -1 = unknown
		int t = -1;
		// The checks are exact and case-sensitive: "replace" leaves t at 1, while "Replace" or any
		// other text keeps -1.
		if ("delta".equals(type)) t = 0;
		if ("replace".equals(type)) t = 1;
		if ("remove".equals(type)) t = 2;
		
		return new ConfigurationListUpdateEvent(code, version, t, additions, updates, removals);
		
	}
}
