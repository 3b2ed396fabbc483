package com.zenvolio.service.protocol.parser.taskmanagement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse the entities and the allowed actions for them from the taskmanagement interface response. The result
 * maps each entity to a sorted map of its action names and their values.
 */
public class ActionsParser {
	/**
	 * Parsing the taskmanagement interface response from the json format to a Map representation. The structure
	 * generated will be almost the same as that passed to the parser.
	 */
	@SuppressWarnings("unchecked")
	public static Map parseActions(String respArr) {
		// Null input returns null. Unparseable JSON returns whatever was collected before the
		// error, possibly an empty map.
		if(respArr==null) return null;
		// initialize the main map to hold the entities and their specific actions
		Map entities = new HashMap();
		try {

			// convert the string to json object
			JSONObject jsonObject = new JSONObject(respArr);
			JSONObject actionsObject = jsonObject.optJSONObject("actions");
					
			// fill up the main map with the entities and their actions
			if (actionsObject != null) {
				Iterator<?> actions = actionsObject.keys();
				while (actions.hasNext()) {
					String actionKey = (String) actions.next();

					JSONObject entityActions = actionsObject.optJSONObject(actionKey);
					// Entities whose value is not an object are skipped.
					if (entityActions != null) {
						// copy the entity and action name to the map element
						Map actionsMap = new TreeMap();
						Iterator entityActionsIt = entityActions.keys();
						while (entityActionsIt.hasNext()) {
							String entityAction = (String) entityActionsIt.next();

							// add actions to the map of the entities
							actionsMap.put(entityAction, String.valueOf(entityActions.get(entityAction)));
						}

						// add the actions of the entity to the main map
						entities.put(actionKey, actionsMap);
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return entities;
	}
}
