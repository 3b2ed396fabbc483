package com.zenvolio.service.fms.protocol;

import com.zenvolio.service.fms.FmsKeys;
import com.zenvolio.service.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This builds the message structure for JSON format of fms data
 * 
 */
public class JsonFmsProtocol {

    private static final String VERSION_KEY = "version";
    private static final String IMEI_KEY = "IMEI";
    private static final String DRIVER_NUMBER_KEY = "DriverNumber";
    private static final String SCREEN_SERIAL_KEY = "ScreenSerial";
    private static final String CONFIG_GROUP_ID_KEY = "config-group-id";
    private static final String CONFIG_GROUP_VERSION_KEY = "config-group-version";
    /**
     * Keys that validateOdometer requires in the data map.
     */
    private static final List ODOMETER_KEYS = new ArrayList();

    static {
	ODOMETER_KEYS.add("time");
	ODOMETER_KEYS.add("timeUnix");
	ODOMETER_KEYS.add("odo");
	ODOMETER_KEYS.add("speed");
    }

    /**
     * When true, validate also checks the acceleration, deceleration, coasting and cruise
     * counters.
     */
    public static boolean checkAccelFields = false;
    public static boolean strictOdometer = false;
    public static boolean includeRaw = false;
    public static boolean debugMode = false;

    /**
     * This method validates the data map and returns a list of error messages for each error case. It checks for missing keys and, when all keys are present,
     * for values out of range.
     * 
     * @param imei
     *            the IMEI value
     * @param fmsData
     *            the fms data map of field values
     * @return a non empty list of error messages or an empty list
     */
    public static List validate(final String imei, final Map fmsData) {
		List errorMessages = null;

	for (final String key : (List<String>) FmsKeys.getDataTypes()) {
	    if (!fmsData.containsKey(key)) {
			if (errorMessages == null) {
				errorMessages = new LinkedList();
			}
			errorMessages.add("Missing key: " + key);
	    }
	}

	// Range checks run only once every key is present. Values must be non-null Double (Long for
	// the accel fields), otherwise the cast or unboxing throws.
	if (errorMessages == null) {
	    // all keys are present
	    // check if values are in range
			for (final String key : new String[] { "engineHours", "odo", "totalFuelUsed" }) {
		final Double value = (Double) fmsData.get(key);
		// Zero counts as out of range: odo 0.0 is reported, 0.1 passes.
		if (value <= 0) {
		    if (errorMessages == null) {
				errorMessages = new LinkedList();
		    }
		    errorMessages.add(key + " must be > 0 : " + value);
		}
	    }

	    if (checkAccelFields) {
				for (final String key : new String[] { "accelDistance", "accelTime", "decelDistance", "decelTime", "coastDistance", "coastTime", "cruiseDistance" }) {
		    final Long value = (Long) fmsData.get(key);
		    // Unlike the counters above, zero is allowed here.
		    if (value < 0) {
			if (errorMessages == null) {
					errorMessages = new LinkedList();
			}
			errorMessages.add(key + " must be >= 0 : " + value);
		    }
		}
	    }
	}
	// On success callers get the shared immutable empty list, so they must not add to it.
	return (errorMessages == null) ? Collections.EMPTY_LIST : errorMessages;

    }

    /**
     * This method validates the data map and returns a list of error messages for each error case. It checks for the presence of odometer keys.
     * 
     * @param imei
     *            the IMEI value
     * @param fmsData
     *            the fms data map of field values
     * @return a non empty list of error messages or an empty list
     */
    public static List validateOdometer(final String imei, final Map fmsData) {
	List errorMessages = null;

	for (final Iterator i = ODOMETER_KEYS.iterator(); i.hasNext();) {
	    final String key = (String) i.next();
	    if (!fmsData.containsKey(key)) {
		if (errorMessages == null) {
		    errorMessages = new LinkedList();
		}
		errorMessages.add("Missing key for odometer: " + key);
	    }
	}

	return (errorMessages == null) ? Collections.EMPTY_LIST : errorMessages;

    }

    public static byte[] buildMessage(final String imei, final String driverId, final String driverState, final long configGroupId, long configGroupVersion, final String vehicleReg, final Map fmsData) throws JSONException {
	return buildMessageWithExtras(imei, driverId, driverState, configGroupId, configGroupVersion, vehicleReg, fmsData, null);
    }

    public static byte[] buildMessageWithExtras(final String imei, final String driverId, final String driverState, final long configGroupId, long configGroupVersion, final String vehicleReg, final Map fmsData, final Map extraFields) throws JSONException {

	JSONObject root = new JSONObject();
	// The format version is fixed at 2 for every message type.
	root.put("version", 2);

	// org.json removes a key put with a null value, so a null imei leaves IMEI out.
	root.put(IMEI_KEY, imei);
	if (driverId != null) {
	    root.put(DRIVER_NUMBER_KEY, driverId);
	}

	if (driverState != null) {
	    root.put(SCREEN_SERIAL_KEY, driverState);
	}

	// Only fmsData keys listed in FmsKeys.getDataTypes() are copied; any other key is silently
	// dropped.
	for (final Iterator i = fmsData.entrySet().iterator(); i.hasNext();) {
	    final Map.Entry entry = (Map.Entry) i.next();
	    final String key = (String) entry.getKey();
	    if (FmsKeys.getDataTypes().contains(key)) {
		root.put(key, entry.getValue());
	    }
	}

	// Extras are copied unfiltered after the data, so an extra with the same name replaces a data
	// field, IMEI, DriverNumber or ScreenSerial.
	if (extraFields != null) {
	    for (final Iterator i = extraFields.entrySet().iterator(); i.hasNext();) {
		final Map.Entry entry = (Map.Entry) i.next();
		final String key = (String) entry.getKey();
		root.put(key, entry.getValue());
	    }
	}

	// Config group fields are written last and win over a same-named extra. With id 451 and
	// version 2 both appear; with id -1 neither does, whatever the version.
	if (configGroupId != -1) { // -1 marks an unset config group

	    root.put(CONFIG_GROUP_ID_KEY, configGroupId);
	    if (configGroupVersion != -1) {
		root.put(CONFIG_GROUP_VERSION_KEY, configGroupVersion);
	    }
	}

	final String diagnostic = root.toString();
	// getBytes() uses the platform default charset, so non-ASCII text is encoded according to the
	// device settings.
	byte data[] = diagnostic.getBytes();

	return data;
    }

    /**
     * Builds a message that carries all entries of the data map unfiltered.
     */
    public static byte[] buildRawMessage(final String imei, final String driverId, final String driverState, final long configGroupId, long configGroupVersion, final String vehicleReg, final Map fmsData) throws JSONException {
	JSONObject root = new JSONObject();
	root.put("version", 2);

	root.put(IMEI_KEY, imei);
	if (driverId != null) {
	    root.put(DRIVER_NUMBER_KEY, driverId);
	}

	if (driverState != null) {
	    root.put(SCREEN_SERIAL_KEY, driverState);
	}

	if (configGroupId != -1) { // -1 marks an unset config group

	    root.put(CONFIG_GROUP_ID_KEY, configGroupId);
	    if (configGroupVersion != -1) {
		root.put(CONFIG_GROUP_VERSION_KEY, configGroupVersion);
	    }
	}

	// plain transfer of all the fmsData
	for (final Iterator i = fmsData.entrySet().iterator(); i.hasNext();) {
	    final Map.Entry entry = (Map.Entry) i.next();
	    final String key = (String) entry.getKey();
	    root.put(key, entry.getValue());
	}

	final String diagnostic = root.toString();
	byte data[] = diagnostic.getBytes();
	return data;
    }

    /**
     * This method converts interval message with map values to the json format. The top level fields are transferred directly, while the interval value is
     * represented separately
     * 
     * @return the message, or null if the interval type is unknown
     */
    public static byte[] buildMessageWithIntervals(final String imei, final String driverId, final String driverState, final long configGroupId, long configGroupVersion, final String vehicleReg, final Map fmsData) throws JSONException {
	JSONObject root = new JSONObject();
	root.put("version", 2);

	root.put(IMEI_KEY, imei);
	if (driverId != null) {
	    root.put(DRIVER_NUMBER_KEY, driverId);
	}

	if (driverState != null) {
	    root.put(SCREEN_SERIAL_KEY, driverState);
	}

	if (configGroupId != -1) { // -1 marks an unset config group

	    root.put(CONFIG_GROUP_ID_KEY, configGroupId);
	    if (configGroupVersion != -1) {
		root.put(CONFIG_GROUP_VERSION_KEY, configGroupVersion);
	    }
	}

	for (final Iterator i = fmsData.entrySet().iterator(); i.hasNext();) {
	    final Map.Entry entry = (Map.Entry) i.next();
	    final String key = (String) entry.getKey();
	    // A Map value marks interval data; every other value is copied as it is.
	    if (entry.getValue() instanceof Map) {
		// interval data, includes interval-type and elements
		final String intervalType = intervalTypeCode(key);
		// One unknown interval key discards the whole message, not just that entry.
		if (intervalType == null) {
		    // not valid, no message
		    return null;
		}
		// interval-type and elements are single top-level fields, so with two interval maps the
		// one iterated last wins.
		root.put("interval-type", intervalType);

		// get the map and prepare the elements list
		final Map intervalMap = (Map) entry.getValue();

		final JSONArray intervalElements = new JSONArray();

		for (final Iterator j = intervalMap.entrySet().iterator(); j.hasNext();) {
		    final Map.Entry intervalEntry = (Map.Entry) j.next();
		    final String intervalElement[] = StringUtils.split((String) intervalEntry.getKey(), "-");
		    final JSONObject element = new JSONObject();
		    // key has the form start-end
		    element.put("start", Integer.parseInt(intervalElement[0]));
		    element.put("end", Integer.parseInt(intervalElement[1]));

		    element.put("value", intervalEntry.getValue());
		    intervalElements.put(element);
		}

		root.put("elements", intervalElements);
	    } else {
		root.put(key, entry.getValue());
	    }
	}

	final String diagnostic = root.toString();
	byte data[] = diagnostic.getBytes();
	return data;
    }

    /**
     * This method gets the type code for interval data such as RPM or SPD
     */
    private static String intervalTypeCode(final String key) {
	String interval = null;

	// Only these two keys are known, and matching is case-sensitive.
	if ("RPMINT".equals(key)) {
	    interval = "RPM";
	} else if ("SPDINT".equals(key)) {
	    interval = "SPD";
	}

	return interval;
    }

    public static void main(final String args[]) {
	final JsonFmsProtocol main = new JsonFmsProtocol();
	try {
	    final String imei = "358281007205663";

	    final byte data[] = main.buildMessageWithExtras(imei, "1031", "448", 451, 2, "examplecorp",
				main.parseMap("{timeUnix=1404998376714, harshBrakes=1, loaded=true, DriverState2=0, idleTH=1, clutch=6, TachoDriverNumber2=DB09148162194000, TachoDriverNumber=SRE00000000004NE, harshAccelTH=147712, pto=false, VIN=XLR0000000L258688, brakes=6269, fuelUsedIdle=27.8, time=20140710T131936Z, DriverState=2, overRpmTH=130246, totalsTimeUnix=1404998374524, overspeedTH=0, cruise=17, torqueTH=12585, driving=350617, odo=149048.21, vehicleRegNr=, PTO=365265, fuelUsedPTO=4635.9, fuelLevel=73.6, engineHours=12360.1, idle=16551, totalFuelUsed=3398493.5, speed=81.4, TachoEvent=false}"),
				main.parseMap("{ds_source=FMS, ds_sumTime=0, sqc_idle=60.0, ds_refTime=1399464073269, ds_sumOdo=0, ds_version=1, ds_harshBrake=61, ds_harshAccel=5534335, ds_cruisable=1199, sqc_accel=1.5, dsc_cruisableSpeed=70, ds_overSpeed=0, sqc_brake=1.0, ds_overRpm=5673878, sqc_spd=90.0, dsc_idleTH=300000, dsc_overSpeedTH=30000, ds_engine=9067, sqc_rpm=1700.0, ds_refOdo=0, ds_cruise=19, ds_idle=0, ds_drive=8743, sqc_trq=90.0}"));
	    System.out.println("JsonFmsProtocol.main() data (" + data.length + "): " + new String(data));
	    // Passing -1 as config group id shows the message without config group fields.
	    final byte data1[] = main.buildMessageWithExtras(imei, "1031", "448", -1, -1, "examplecorp",
				main.parseMap("{timeUnix=1404998376714, harshBrakes=1, loaded=true, DriverState2=0, idleTH=1, clutch=6, TachoDriverNumber2=DB09148162194000, TachoDriverNumber=SRE00000000004NE, harshAccelTH=147712, pto=false, VIN=XLR0000000L258688, brakes=6269, fuelUsedIdle=27.8, time=20140710T131936Z, DriverState=2, overRpmTH=130246, totalsTimeUnix=1404998374524, overspeedTH=0, cruise=17, torqueTH=12585, driving=350617, odo=149048.21, vehicleRegNr=, PTO=365265, fuelUsedPTO=4635.9, fuelLevel=73.6, engineHours=12360.1, idle=16551, totalFuelUsed=3398493.5, speed=81.4, TachoEvent=false}"),
				main.parseMap("{ds_source=FMS, ds_sumTime=0, sqc_idle=60.0, ds_refTime=1399464073269, ds_sumOdo=0, ds_version=1, ds_harshBrake=61, ds_harshAccel=5534335, ds_cruisable=1199, sqc_accel=1.5, dsc_cruisableSpeed=70, ds_overSpeed=0, sqc_brake=1.0, ds_overRpm=5673878, sqc_spd=90.0, dsc_idleTH=300000, dsc_overSpeedTH=30000, ds_engine=9067, sqc_rpm=1700.0, ds_refOdo=0, ds_cruise=19, ds_idle=0, ds_drive=8743, sqc_trq=90.0}"));
	    System.out.println("JsonFmsProtocol.main() data (" + data1.length + "): " + new String(data1));
	} catch (final Exception e) {
	    e.printStackTrace();
	}
    }

    private static Map parseMap(final String data) {

	// Expects input in Map.toString() style, "{k=v, k=v}"; the first and last characters are cut
	// without checking them.
	final String parsedData = data.substring(1, data.length() - 1);
	// Splitting on commas means a value that contains a comma is cut apart.
	final StringTokenizer st = new StringTokenizer(parsedData, ",");
	final Map map = new HashMap();

	while (st.hasMoreTokens()) {
	    final String token = st.nextToken();
	    // A token without '=' throws StringIndexOutOfBoundsException.
	    final String key = token.substring(0, token.indexOf('=')).trim();
	    final String value = token.substring(token.indexOf('=') + 1);
	    try {
		// A '.' after the first character means Double, otherwise Long; anything that fails to
		// parse stays a String. For example odo=149048.21 gives a Double, cruise=17 a Long, and
		// pto=false or the empty vehicleRegNr= a String.
		if (value.indexOf('.') > 0) {
		    map.put(key, new Double(value));
		} else {
		    map.put(key, new Long(value));
		}
	    } catch (final Exception e) {
		map.put(key, value);
	    }
	}
	return map;
    }

	public static String contentType() {
	return "application/json";
    }

}
