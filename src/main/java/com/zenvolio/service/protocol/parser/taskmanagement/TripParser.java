/*
 * Reads the trip entries of an operation into Trip objects and registers each one on the Operation
 * after its locations have been parsed. locTrip entries become reference trips that hold only id,
 * code and their locations. trip entries also get a name, description, sequence, planned times,
 * attachment references and properties. LocationParser parses the locations with the trip as
 * parent, so they become children of the trip rather than being registered on the operation.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.protocol.parser.JsonMessageParser;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.protocol.parser.properties.PropertyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripParser {
	
	/**
	 * Parse the locTrip and trip elements of an operation, each given as a
	 * single object or as an array, and register the resulting trips.
	 */
	public static void parseTrips(JSONObject operation, Operation targetOperation) {
		// Within each key the array is handled before a single object, though only one of them can
		// be present.
		if (operation != null) {
			// check first as locTrip, then as trip
			parseTripRefList(operation.optJSONArray(TaskManagementKeys.locTripKey), 
					operation.optJSONObject(TaskManagementKeys.locTripKey), targetOperation);
			parseTripList(operation.optJSONArray(TaskManagementKeys.tripKey), 
					operation.optJSONObject(TaskManagementKeys.tripKey), targetOperation);
		}
	}	
	
	/**
	 * Unlike LocationParser's list helpers, these take the array first and the object second.
	 */
	private static void parseTripList(JSONArray trips, JSONObject trip, Operation operation) {
		if (trips != null) {
			for (int i = 0; i < trips.length(); i++) {
				parseTrip(trips.optJSONObject(i), operation);
			}
		}
		if (trip != null) {
			parseTrip(trip, operation);
		}
	}

	public static void parseTrip(JSONObject tripJObj, Operation operation) {

		if (tripJObj != null) {

			String id = tripJObj.optString(TaskManagementKeys.idKey);
			String code = tripJObj.optString(TaskManagementKeys.codeKey);
			// id is used when non-empty, otherwise code; a trip with an empty id and code "R12" is
			// identified as "R12".
			Trip trip = new Trip(id != null && id.length() > 0 ? id : code);
			
			trip.setCode(code);
			trip.setName(tripJObj.optString(TaskManagementKeys.nameKey));
			// Description falls back to null; a missing name is an empty string, a missing seq is
			// 0, and a missing or unparseable time is 0.
			trip.setDescription(tripJObj.optString(TaskManagementKeys.descriptionKey, null));
			trip.setSequence(tripJObj.optLong(TaskManagementKeys.sequenceKey));
			trip.setPlannedStartTime(DateTimeParser.parseDateTime(tripJObj
					.optString(TaskManagementKeys.plannedStartKey)));
			trip.setPlannedEndTime(DateTimeParser.parseDateTime(tripJObj
					.optString(TaskManagementKeys.plannedEndKey)));
			trip.setAttachmentReferences(JsonMessageParser.parseAttachmentReferences(tripJObj
					.optJSONObject(TaskManagementKeys.attRefsKey)));

			// prop may be an array or one object; a single object that fails to parse leaves the
			// trip's properties unset.
			JSONObject propsJObj = tripJObj.optJSONObject(TaskManagementKeys.propsKey);
			if(propsJObj != null)
			{
				JSONArray propsJArr = propsJObj.optJSONArray(TaskManagementKeys.propKey);
				if(propsJArr != null)
				{
					trip.setProperties(PropertyParser.parseProperties(propsJArr));
				}
				else
				{
					JSONObject propJObj = propsJObj.optJSONObject(TaskManagementKeys.propKey);
					if(propJObj != null)
					{
						Property property = PropertyParser.parseProperty(propJObj);
						if(property != null)
						{
							List properties = new ArrayList();
							properties.add(property);
							trip.setProperties(properties);
						}
					}					
				}
			}

			LocationParser.parseLocations(trip, tripJObj.optJSONObject(TaskManagementKeys.locationsKey), operation);
			// Registration comes after parsing locations, so the operation receives the trip with
			// its locations already attached.
			operation.registerTrip(trip);
		}
	}


	/**
	 * Registers a bare reference trip with only id, code and the ref flag, without reading its
	 * locations.
	 */
	public static void parseTripRef(JSONObject tripJObj, Operation operation) {
		if (tripJObj != null) {
			String id = tripJObj.optString(TaskManagementKeys.idKey);
			String code = tripJObj.optString(TaskManagementKeys.codeKey);
			Trip tripRef = new Trip(id != null && id.length() > 0 ? id : code);
			tripRef.setCode(code);
			tripRef.setRef(true);
			operation.registerTrip(tripRef);
		}
	}

	private static void parseTripRefList(JSONArray tripRefs, JSONObject tripRef, Operation operation) {
		if (tripRefs != null) {
			for (int i = 0; i < tripRefs.length(); i++) {
				parseTripRefWithLocations(tripRefs.optJSONObject(i), operation);
			}
		}
		if (tripRef != null) {
			parseTripRefWithLocations(tripRef, operation);
		}
	}

	// handle a trip reference with a list of task locations
	private static void parseTripRefWithLocations(JSONObject tripJObj, Operation operation) {

		if (tripJObj != null) {

			String id = tripJObj.optString(TaskManagementKeys.idKey);
			String code = tripJObj.optString(TaskManagementKeys.codeKey);
			Trip trip = new Trip(id != null && id.length() > 0 ? id : code);
			trip.setCode(code);
			trip.setRef(true);

			// Task locations and full locations under locs are added to this reference trip as
			// children.
			LocationParser.parseLocations(trip, tripJObj.optJSONObject(TaskManagementKeys.locationsKey), operation);
			operation.registerTrip(trip);
		}
	}

}
