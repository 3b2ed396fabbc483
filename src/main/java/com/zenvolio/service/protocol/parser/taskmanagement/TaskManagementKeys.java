/*
 * Holds the JSON key names shared by the task management parsers for operations, trips, locations,
 * tasks and their details.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

public class TaskManagementKeys {

	/**
	 * Some keys repeat the same text under different names, such as stateKey and stateElementKey
	 * ("state"), idKey and operationIdKey ("id"), and codeKey and operationCodeKey ("code"), so
	 * lookups through either name hit the same entry.
	 */
	public final static String statesTaskKey = "statesTask";
	public final static String taskTypeKey = "taskType";
	public final static String statesKey = "states";
	public final static String stateKey = "state";
	public final static String stateValueKey = "stateValue";
	public final static String remarksKey = "remarks";
	public final static String questionnaireReportKey = "questionnaireReport";

	/**
	 * Keys of the position element read by LocationPositionParser; lat and long sit inside
	 * coordinate, and the address parts sit inside address.
	 */
	public final static String positionKey = "pos";
	public final static String coordinateKey = "coordinate";
	public final static String longitudeKey = "long";
	public final static String latitudeKey = "lat";
	public final static String addressKey = "address";
	public final static String streetKey = "street";
	public final static String numberKey = "nr";
	public final static String zipKey = "zip";
	public final static String cityKey = "city";
	public final static String countryKey = "country";

	/**
	 * contacts wraps contact, which LocationContactParser accepts as one object or as an array.
	 */
	public final static String contactsKey = "contacts";
	public final static String contactKey = "contact";
	public final static String organisationKey = "organisation";
	public final static String phoneKey = "phone";

	/**
	 * Identity and description keys read for trips, locations and tasks; the parsers use id when
	 * it is non-empty and otherwise code.
	 */
	public final static String idKey = "id";
	public final static String codeKey = "code";
	public final static String nameKey = "name";
	public final static String descriptionKey = "desc";
	public final static String sequenceKey = "seq";

	public final static String operationKey = "operation";
	public final static String stateElementKey = "state";
	/**
	 * startp and endp hold date-time strings passed to DateTimeParser.parseDateTime.
	 */
	public final static String plannedStartKey = "startp";
	public final static String plannedEndKey = "endp";
	public final static String timestampKey = "timestamp";

	public final static String attRefsKey = "attRefs";
	public final static String attRefKey = "attRef";
	public final static String refAttKey = "refAtt";

	/**
	 * props wraps prop, which may be one property object or an array of them.
	 */
	public final static String propsKey = "props";
	public final static String propKey = "prop";

	public final static String operationIdKey = "id";
	public final static String updateKey = "upd";
	public final static String deleteKey = "del";

	public final static String operationResultKey = "operRes";
	public final static String resultKey = "result";
	public final static String exceptionKey = "exception";
	public final static String deviceCodeKey = "deviceCode";
	public final static String modeKey = "mode";
	public final static String ignoreKey = "ignore";
	public final static String forceKey = "force";

	public final static String warnsKey = "warns";
	public final static String warnKey = "warn";
	public final static String operationCodeKey = "code";
	public final static String entityKey = "entity";
	public final static String uidKey = "uid";

	/**
	 * locTrip and trip name the trip entries inside an operation, and locs names the locations
	 * element inside a trip.
	 */
	public final static String tripsKey = "trips";
	public final static String tripKey = "trip";
	public final static String statesTripKey = "statesTrip";
	public final static String locTripKey = "locTrip";
	public final static String locationsKey = "locs";
	public final static String locationKey = "location";
	public final static String statesLocationKey = "statesLocation";

	/**
	 * taskLoc names a location reference carrying tasks, and tasks wraps task as one object or an
	 * array.
	 */
	public final static String taskLocKey = "taskLoc";
	public final static String tasksKey = "tasks";
	public final static String taskKey = "task";

}
