/*
 * Turns the locations element of a trip or operation into Location objects, each with its
 * position, contacts, properties and tasks, and attaches them. taskLoc entries become reference
 * locations that carry only id, code and tasks, while location entries are parsed in full. Each
 * location goes to the given Trip as a child, or is registered on the Operation when no trip is
 * given. Position, contact and task details go to LocationPositionParser, LocationContactParser
 * and TaskParser, and properties go to PropertyParser.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.protocol.parser.JsonMessageParser;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.protocol.parser.properties.PropertyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser {
	
	/**
	 * Parse the locations element, which may contain taskLoc and location
	 * elements, each as a single object or as an array.
	 */
	public static void parseLocations(Trip parentTrip, JSONObject locations, Operation operation) {
		// Because both lists are attached in this order, taskLoc entries precede location entries
		// among the trip's children or the operation's registered locations.
		if (locations != null) {
			// check first as taskLoc, then as location
			parseLocationRefList(parentTrip, locations.optJSONObject(TaskManagementKeys.taskLocKey), 
					locations.optJSONArray(TaskManagementKeys.taskLocKey), operation);
			parseLocationList(parentTrip, locations.optJSONObject(TaskManagementKeys.locationKey), 
					locations.optJSONArray(TaskManagementKeys.locationKey), operation);
		}
	}	
	
	private static void parseLocationList(Trip parentTrip, JSONObject location, JSONArray locations, Operation operation) {
		// The array is handled before the single object; for one key only one of them can be
		// non-null.
		if (locations != null) {
			for (int i = 0; i < locations.length(); i++) {
				parseLocation(parentTrip, locations.optJSONObject(i), operation);
			}
		}
		if (location != null) {
			parseLocation(parentTrip, location, operation);
		}
	}
	
	public static void parseLocation(Trip parentTrip, JSONObject location, Operation operation) {
		if (location != null) {
			String id = location.optString(TaskManagementKeys.idKey);
			String code = location.optString(TaskManagementKeys.codeKey);
			// The identifier is id when it is non-empty, otherwise code; an entry with an empty id
			// and code "L7" gives a Location identified by "L7".
			Location aLocation = new Location(id != null && id.length() > 0 ? id : code);
			
			aLocation.setCode(code);
			aLocation.setName(location.optString(TaskManagementKeys.nameKey));
			// Description falls back to null, while a missing name gives an empty string and a
			// missing seq gives 0.
			aLocation.setDescription(location.optString(TaskManagementKeys.descriptionKey, null));
			aLocation.setSequence(location.optLong(TaskManagementKeys.sequenceKey));
			aLocation.setPlannedStartTime(DateTimeParser.parseDateTime(location
					.optString(TaskManagementKeys.plannedStartKey)));
			aLocation.setPlannedEndTime(DateTimeParser.parseDateTime(location
					.optString(TaskManagementKeys.plannedEndKey)));
			aLocation.setAttachmentReferences(JsonMessageParser.parseAttachmentReferences(location
					.optJSONObject(TaskManagementKeys.attRefsKey)));

			LocationPositionParser.parsePosition(aLocation, location.optJSONObject(TaskManagementKeys.positionKey));
			LocationContactParser.parseContacts(aLocation, location.optJSONObject(TaskManagementKeys.contactsKey));

			JSONObject propsJObj = location.optJSONObject(TaskManagementKeys.propsKey);
			if (propsJObj != null) {
				// prop may be an array or one object; a single object is wrapped in a one-element
				// list, and no properties are set if it fails to parse.
				JSONArray propsJArr = propsJObj.optJSONArray(TaskManagementKeys.propKey);
				if (propsJArr != null) {
					aLocation.setProperties(PropertyParser.parseProperties(propsJArr));
				} else {
					JSONObject propJObj = propsJObj.optJSONObject(TaskManagementKeys.propKey);
					if (propJObj != null) {
						Property property = PropertyParser.parseProperty(propJObj);
						if (property != null) {
							List properties = new ArrayList();
							properties.add(property);
							aLocation.setProperties(properties);
						}
					}
				}
			}

			// Tasks are parsed into the location before it is attached to its trip or operation.
			TaskParser.parseTasks(aLocation, location.optJSONObject(TaskManagementKeys.tasksKey));

			if(parentTrip == null)
				operation.registerLocation(aLocation);
			else
				parentTrip.addChild(aLocation);
		}
	}

	/**
	 * Registers a bare reference location with id, code and the ref flag directly on the
	 * operation, without tasks or a trip.
	 */
	public static void parseLocationRef(JSONObject locationJObj, Operation operation) {
		if (locationJObj != null) {
			String id = locationJObj.optString(TaskManagementKeys.idKey);
			String code = locationJObj.optString(TaskManagementKeys.codeKey);
			Location locationRef = new Location(id != null && id.length() > 0 ? id : code);
			locationRef.setCode(code);
			locationRef.setRef(true);
			operation.registerLocation(locationRef);
		}
	}

	// handle task locations (location references containing tasks)
	private static void parseLocationRefList(Trip parentTrip, JSONObject location, JSONArray locations, Operation operation) {
		if (locations != null) {
			for (int i = 0; i < locations.length(); i++) {
				parseLocationRefWithTrip(parentTrip, locations.optJSONObject(i), operation);
			}
		}
		if (location != null) {
			parseLocationRefWithTrip(parentTrip, location, operation);
		}
	}

	// handle a task location (location reference containing tasks)
	private static void parseLocationRefWithTrip(Trip parentTrip, JSONObject location, Operation operation) {
		if (location != null) {
			String id = location.optString(TaskManagementKeys.idKey);
			String code = location.optString(TaskManagementKeys.codeKey);
			Location aLocation = new Location(id != null && id.length() > 0 ? id : code);
			aLocation.setCode(code);
			// Unlike parseLocation, a task location keeps only id, code, the ref flag and its
			// tasks; name, times, position and properties are not read.
			aLocation.setRef(true);
			// check if there are tasks
			TaskParser.parseTasks(aLocation, location.optJSONObject(TaskManagementKeys.tasksKey));
			// register the location, or add it to its trip
			if(parentTrip == null)
				operation.registerLocation(aLocation);
			else
				parentTrip.addChild(aLocation);
		}
	}

}
