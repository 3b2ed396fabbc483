/*
 * Builds the JSON strings sent to task management: state updates for a trip or a location and its
 * task, and operation results for task-manager and attachment operations. toStateUpdateJson picks
 * the trip or location layout. Both layouts wrap an operation object that gets a fresh id from
 * generateId and holds entity objects built by entityJson and stateJson. Ids and timestamps come
 * from Clock and from a UTC formatter held in static fields. JSON errors are logged and rethrown
 * as RuntimeException.
 */
package com.zenvolio.service.protocol.tools;

import com.zenvolio.service.event.types.AttachmentOperationResultEvent;
import com.zenvolio.service.event.types.TaskManagerOperationResultEvent;
import com.zenvolio.service.event.types.TaskManagerStateUpdateEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.attachments.OperationResult;
import com.zenvolio.service.model.taskmanager.OperationWarning;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.util.time.Clock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateUpdateProtocolHelper {
	private static final Logger log = LogManager.createLogger("protocol.tools.StateUpdateProtocolHelper");
	/**
	 * sequence and lastTimestamp are shared by every call of generateId and are reset together
	 * when the clock value changes.
	 */
	private static int sequence;
	private static long lastTimestamp;
	/**
	 * Timestamps are rendered in UTC with a literal Z suffix; the static block sets the zone when
	 * the class loads.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Joins the clock value with a counter kept per clock value. Two calls at time 1000 give
	 * "10000" and then "10001"; a later call at 1001 resets the counter and gives "10010".
	 */
	public static String generateId() {
		long time = Clock.now();
		if (time == lastTimestamp) {
			sequence++;
		} else {
			sequence = 0;
			lastTimestamp = time;
		}
		return time + "" + sequence;
	}

	/**
	 * For example, 0 formats as 1970-01-01T00:00:00Z.
	 */
	public static String formatTimestamp(long timestamp) {
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * A null trip selects the layout rooted at "locs"; otherwise the trip layout places location
	 * and task under "trips"/"statesTrip".
	 */
	public static String toStateUpdateJson(TaskManagerStateUpdateEvent stateEvent) {
		Trip trip = stateEvent.getTrip();
		if (trip == null) {
			return locationStateUpdateJson(stateEvent);
		} else {
			return tripStateUpdateJson(trip, stateEvent);
		}
	}

	/**
	 * Output shape:
	 * {"operation":{"id","uid"?,"upd":{"trips":{"statesTrip":{code,states?,statesLocation?}}}}}.
	 * Which parts appear depends on the event's update flags; a hierarchical update adds both the
	 * trip and the location states.
	 */
	private static String tripStateUpdateJson(Trip trip, TaskManagerStateUpdateEvent stateEvent) {
		try {
			JSONObject jsonProvider = new JSONObject();
			JSONObject oper = new JSONObject();
			oper.put("id", generateId());
			jsonProvider.put("operation", oper);
			JSONObject upd = new JSONObject();
			oper.put("upd", upd);
			if (stateEvent.getUserId() != null) {
				oper.put("uid", stateEvent.getUserId());
			}
			JSONObject trips = new JSONObject();
			upd.put("trips", trips);
			JSONObject statesTrip = entityJson(trip.getCode(), trip.getId());
			trips.put("statesTrip", statesTrip);
			// Stays null unless the location branch below filled it, which tells the task branch
			// whether it must create a bare location entry.
			JSONObject statesLocation = null;
			if (stateEvent.isTripStateUpdate() || stateEvent.isHierarchicalStateUpdate()) {
				statesTrip.put("states", stateJson(trip.getCurrentEntityState().getName(), stateEvent.getTimestamp(), stateEvent.getTripReport(),
						stateEvent.getPosition()));
			}
			if (stateEvent.isLocationStateUpdate() || stateEvent.isHierarchicalStateUpdate()) {
				Location location = stateEvent.getLocation();
				if (location != null) {
					statesLocation = entityJson(location.getCode(), location.getId());
					statesLocation.put("states", stateJson(location.getCurrentEntityState().getName(), stateEvent.getTimestamp(),
							stateEvent.getLocationReport(), stateEvent.getPosition()));
					statesTrip.put("statesLocation", statesLocation);
				}
			}
			// A task entry needs a location parent. When the location branch did not run, a
			// location entry without states is created here, which requires getLocation to be
			// non-null.
			if (stateEvent.isTaskStateUpdate()) {
				if (statesLocation == null) {
					Location location = stateEvent.getLocation();
					statesLocation = entityJson(location.getCode(), location.getId());
					statesTrip.put("statesLocation", statesLocation);
				}
				Task task = stateEvent.getTask();
				JSONObject statesTask = entityJson(task.getCode(), task.getId());
				statesTask.put("states", stateJson(task.getCurrentEntityState().getName(), stateEvent.getTimestamp(), stateEvent.getTaskReport(),
						stateEvent.getPosition()));
				statesLocation.put("statesTask", statesTask);
			}
			// Only the outer object is serialised; the nested objects were attached by reference,
			// so everything put into them above is included.
			return jsonProvider.toString();
		} catch (JSONException e) {
			// The exception is logged here with its stack trace because the RuntimeException
			// thrown next does not carry it as its cause.
			log.error("JSONException caught", e);
			throw new RuntimeException("Error while creating status update object for task management");
		}
	}

	/**
	 * Same layout as the trip version but rooted at "locs" with no trip level; the variable named
	 * trips holds that locs object.
	 */
	private static String locationStateUpdateJson(TaskManagerStateUpdateEvent stateEvent) {
		try {
			JSONObject jsonProvider = new JSONObject();
			JSONObject oper = new JSONObject();
			oper.put("id", generateId());
			jsonProvider.put("operation", oper);
			JSONObject upd = new JSONObject();
			oper.put("upd", upd);
			if (stateEvent.getUserId() != null) {
				oper.put("uid", stateEvent.getUserId());
			}
			JSONObject trips = new JSONObject();
			upd.put("locs", trips);
			JSONObject statesLocation = null;
			if (stateEvent.isLocationStateUpdate() || stateEvent.isHierarchicalStateUpdate()) {
				Location location = stateEvent.getLocation();
				if (location != null) {
					statesLocation = entityJson(location.getCode(), location.getId());
					statesLocation.put("states", stateJson(location.getCurrentEntityState().getName(), stateEvent.getTimestamp(),
							stateEvent.getLocationReport(), stateEvent.getPosition()));
					trips.put("statesLocation", statesLocation);
				}
			}
			// As in the trip layout, a task update reuses the location entry or adds a stateless
			// one built from getLocation.
			if (stateEvent.isTaskStateUpdate()) {
				if (statesLocation == null) {
					Location location = stateEvent.getLocation();
					statesLocation = entityJson(location.getCode(), location.getId());
					trips.put("statesLocation", statesLocation);
				}
				Task task = stateEvent.getTask();
				JSONObject statesTask = entityJson(task.getCode(), task.getId());
				statesTask.put("states", stateJson(task.getCurrentEntityState().getName(), stateEvent.getTimestamp(), stateEvent.getTaskReport(),
						stateEvent.getPosition()));
				statesLocation.put("statesTask", statesTask);
			}
			return jsonProvider.toString();
		} catch (JSONException e) {
			log.error("JSONException caught", e);
			throw new RuntimeException("Error while creating status update object for task management");
		}
	}

	/**
	 * Wraps one state as {"state":{stateValue,timestamp,pos?,questionnaireReport?}}. The position
	 * is added only when it is present and valid and its getLastPositionTime value is below 60
	 * 000.
	 */
	private static JSONObject stateJson(String stateValue, long timestamp, String questionnaireReport, PositioningData position) throws JSONException {
		JSONObject jsonProvider = new JSONObject();
		JSONObject state = new JSONObject();
		state.put("stateValue", stateValue);
		state.put("timestamp", formatTimestamp(timestamp));
		if (position != null && position.isPositionValid() && position.getLastPositionTime() < 60 * 1000) {
			state.put("pos", positionJson(position));
		}
		if (questionnaireReport != null) {
			state.put("questionnaireReport", questionnaireReport);
		}
		jsonProvider.put("state", state);

		return jsonProvider;
	}

	private static JSONObject positionJson(PositioningData pos) throws JSONException {
		JSONObject posObj = new JSONObject();
		posObj.put("coordinate", coordinateJson(pos.getCoordinate()));
		return posObj;
	}

	/**
	 * Coordinates arrive as integers scaled by 100 000 and are divided back to decimals here; a
	 * latitude of 4 850 000 becomes 48.5.
	 */
	private static JSONObject coordinateJson(Coordinate coordinate) throws JSONException {
		JSONObject coord = new JSONObject();
		coord.put("lat", coordinate.getLatitude() / 100000d);
		coord.put("long", coordinate.getLongitude() / 100000d);
		return coord;
	}

	/**
	 * The entity object carries only the code key.
	 */
	private static JSONObject entityJson(String code, String id) throws JSONException {
		JSONObject entity = new JSONObject();
		entity.put("code", code);
		return entity;
	}

	/**
	 * Builds {"operRes":{id,result,timestamp,...}} from the result. A failed result adds desc and
	 * exception; a successful one adds warns only when its warning list is non-empty.
	 */
	public static String toOperationResultJson(TaskManagerOperationResultEvent opResultEvent) {
		try {
			OperationResult result = opResultEvent.getOperationResult();
			JSONObject jsonProvider = new JSONObject();
			JSONObject operRes = new JSONObject();
			jsonProvider.put("operRes", operRes);
			operRes.put("id", result.getId());
			operRes.put("result", result.getResult());
			// The timestamp is the clock time at which this reply is built, not a time taken from
			// the result.
			operRes.put("timestamp", formatTimestamp(Clock.now()));
			if (!result.isOK()) {
				operRes.put("desc", result.getDescription());
				operRes.put("exception", result.getException());
			} else if (result.getWarnings() != null && !result.getWarnings().isEmpty()) {
				operRes.put("warns", warningsJson(result.getWarnings()));
			}
			return jsonProvider.toString();
		} catch (JSONException e) {
			log.error("JSONException caught", e);
			throw new RuntimeException("Error while creating operation result object for task management");
		}
	}

	/**
	 * Builds the same JSON shape as toOperationResultJson, taking an attachment operation result
	 * as input.
	 */
	public static String toAttachmentResultJson(AttachmentOperationResultEvent opResultEvent) {
		try {
			com.zenvolio.service.model.attachments.OperationResult result = opResultEvent.getOperationResult();
			JSONObject jsonProvider = new JSONObject();
			JSONObject operRes = new JSONObject();
			jsonProvider.put("operRes", operRes);
			operRes.put("id", result.getId());
			operRes.put("result", result.getResult());
			operRes.put("timestamp", formatTimestamp(Clock.now()));
			if (!result.isOK()) {
				operRes.put("desc", result.getDescription());
				operRes.put("exception", result.getException());
			} else if (result.getWarnings() != null && !result.getWarnings().isEmpty()) {
				operRes.put("warns", warningsJson(result.getWarnings()));
			}
			return jsonProvider.toString();
		} catch (JSONException e) {
			log.error("JSONException caught", e);
			throw new RuntimeException("Error while creating operation result object for task management");
		}
	}

	/**
	 * Produces {"warn":[{"entity":{<type>:{"code":<entity code>}},"code":<warning code>},...]}.
	 * Each list element must be an OperationWarning; otherwise the cast throws ClassCastException,
	 * which is not caught here.
	 */
	private static JSONObject warningsJson(List warnings) throws JSONException {
		JSONObject warn = new JSONObject();
		JSONArray warnArr = new JSONArray();
		warn.put("warn", warnArr);
		Iterator i = warnings.iterator();
		while (i.hasNext()) {
			OperationWarning w = (OperationWarning) i.next();
			JSONObject current = new JSONObject();
			current.put("entity", warningJson(w));
			current.put("code", w.getCode());
			warnArr.put(current);
		}
		return warn;
	}

	/**
	 * The warning type becomes the key, so the single member of the returned object is named by
	 * it.
	 */
	private static JSONObject warningJson(OperationWarning warning) throws JSONException {
		JSONObject warningObj = new JSONObject();
		JSONObject entity = new JSONObject();
		entity.put("code", warning.getEntityCode());
		warningObj.put(warning.getType(), entity);
		return warningObj;
	}

}
