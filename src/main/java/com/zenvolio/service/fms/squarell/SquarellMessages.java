/*
 * Classifies comma-separated lines read from the device and decodes each kind into a field map,
 * and builds the command strings written back to it. Every parser splits the line on the
 * separator, checks the field count, converts fields by index through FmsValueParser and wraps any
 * RuntimeException with the offending line. The one exception is parseExtendedVersion, which
 * prints the error and returns the partly filled map. parseFmsMessage picks the parser by prefix
 * and keeps the raw FMS1, FMS4, FMSX and FMSY lines in static fields shared by every caller until
 * clearCache resets them.
 */
package com.zenvolio.service.fms.squarell;

import com.zenvolio.service.fms.FmsValueParser;
import com.zenvolio.service.fms.protocol.JsonFmsProtocol;
import com.zenvolio.service.util.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for interpreting SQUARELL device
 * input data lines and building the right commands
 * for outputting fms data.
 */
public class SquarellMessages {

	// reusable protocol constants
	public static final String versionRequest = "$Version,1\r\n";
	/**
	 * Request constants include the \r\n terminator and are written as they are, while prefix
	 * constants have none and are matched with startsWith against incoming lines.
	 */
	public static final String versionPrefix = "$Version";
	public static final String setPrefix = "Set";
	public static final String extendedVersionRequest = "$ExtendedVersion,1\r\n";
	public static final String extendedVersionPrefix = "$ExtendedVersion";
	public static final String calibrationCommand = "Calibration,1\r\n";
	public static final String sqCalib = "SqCalib";
	public static final String calibrationPrefix = "$Calibration";
	public static final String requestRetCommand = "ReqRET,1\r\n";
	public static final String retPrefix = "$RET";

	public static final String edrPrefix = "$EDR";

	/**
	 * Ends in a separator so the caller can append the threshold values and the terminator, as
	 * buildEdrCommand in SquarellProtocol does.
	 */
	public static final String setEdrThresholdCommand = "SetEDRTH,";
	/**
	 * This prefix also begins with edrPrefix, which is why isEdrMessage has to exclude it
	 * explicitly.
	 */
	public static final String edrThresholdPrefix = "$EDRTH,";
	public static final String sqEdrThresholdCommand = "SqEDRTH,1\r\n";

	/**
	 * Static, so all instances share one cache. Each field is null until parseFmsMessage has
	 * decoded a line of that type, and again after clearCache.
	 */
	private static String lastFms1Line = null, lastFms4Line = null, lastFmsXLine = null, lastFmsYLine = null;

	public static final String protocolName = "squarell";
	public static final String separator = ",";
	public static final String lineTerminator = "\r\n";
	/**
	 * Matches every FMS line, including "$FMSConfig" replies, so isFmsMessage excludes
	 * fmsConfigPrefix separately.
	 */
	public static final String fmsPrefix = "$FMS";
	public static final String fmsConfigPrefix = "$FMSConfig";
	/**
	 * The trailing comma keeps each numbered prefix from matching a longer name; "$FMS1," does not
	 * match "$FMS10,".
	 */
	public static final String fms1Prefix = "$FMS1,";
	public static final String fms2Prefix = "$FMS2,";
	public static final String fms3Prefix = "$FMS3,";
	public static final String fms4Prefix = "$FMS4,";
	public static final String fmsXPrefix = "$FMSX,";
	public static final String fmsYPrefix = "$FMSY,";
	public static final String tfuallPrefix = "$TFUALL,";

	public static final String fms2Command = "FMS2,1\r\n";
	public static final String fms3Command = "FMS3,1\r\n";
	public static final String fmsXCommand = "FMSX,1\r\n";
	public static final String fmsYCommand = "FMSY,1\r\n";
	public static final String sqTfuallCommand = "SqTFUALL,1\r\n";
	public static final String sqFmsConfigCommand = "SqFMSConfig,1\r\n";
	public static final String setFmsCommand = "SetFMS,";
	public static final String setTh1Command = "SetTh1,";
	/**
	 * Closes a SetTh1 command (see buildThresholdCommand) with two empty trailing fields and the
	 * terminator.
	 */
	public static final String emptyFieldsEnd = ",,\r\n";
	public static final String sqTh1Prefix = "$SqTh1,";
	public static final String reset4Command = "REset4,";
	public static final String resetXCommand = "REsetX,";
	public static final String resetYCommand = "REsetY,";
	public static final String setKmCommand = "SetKM,";

	// misc. protocol strings
	public static final String reset4ZeroCommand = "REset4,0,0,0,0,0,0,0,0,0,0,0,0,0,0" + lineTerminator;
	public static final String checkCommand = "check,1"+lineTerminator;
	public static final String checkReplyOk = "$check,COM OK";

	// static FMS protocol methods

	public static void clearCache() {
		// Resets all four cached lines, so the getters return null until new lines of each type
		// are parsed.
		lastFms1Line = null;
		lastFms4Line = null;
		lastFmsXLine = null;
		lastFmsYLine = null;
	}

	public static String getLastFms1Line() {
		return lastFms1Line;
	}

	public static String getLastFms4Line() {
		return lastFms4Line;
	}

	public static String getLastFmsXLine() {
		return lastFmsXLine;
	}

	public static String getLastFmsYLine() {
		return lastFmsYLine;
	}

	public static boolean isEdrMessage(String line) {
		// "$EDR,..." counts as an EDR message, but "$EDRTH,..." does not, because it is a
		// threshold reply.
		return line.startsWith(edrPrefix) && !line.startsWith(edrThresholdPrefix);
	}

	public static boolean isFmsMessage(String line) {
		// "$TFUALL," lines count as FMS data even though they lack the "$FMS" prefix. A line
		// starting "$FMSConfig" is rejected.
		return (line.startsWith(fmsPrefix) || line.startsWith(tfuallPrefix)) && !line.startsWith(fmsConfigPrefix);
	}

	public static int getFmsMessageId(String line) {
		// Any unmatched line keeps 99, including "$FMS2," lines, which have no branch here. The
		// returned numbers do not follow the prefix digits; for example, FMS4 yields 2 and FMSX
		// yields 4.
		int out = 99;
		if(line.startsWith(fms1Prefix))
			out = 1;
		else if(line.startsWith(fms3Prefix))
			out = 3;
		else if(line.startsWith(fms4Prefix))
			out = 2;
		else if(line.startsWith(fmsXPrefix))
			out = 4;
		else if(line.startsWith(fmsYPrefix))
			out = 6;
		else if(line.startsWith(tfuallPrefix))
			out = 7;
		return out;
	}

	/**
	 * Interpret data line for any fms command type
	 * and return a values map.
	 *
	 * @param line data line
	 * @return values map
	 */
	public static Map parseFmsMessage(String line) {
		// The cache is written only after the parser returns, so a line that fails to decode
		// leaves the previous cached line in place.
		if(line.startsWith(fms1Prefix)) {
			Map map = parseFms1(line);
			lastFms1Line = line;
			return map;
		}
		if(line.startsWith(fms2Prefix)) {
			return parseFms2(line);
		}
		if(line.startsWith(fms3Prefix)) {
			return parseFms3(line);
		}
		if(line.startsWith(fms4Prefix)) {
			Map map = parseFms4(line);
			lastFms4Line = line;
			return map;
		}
		if(line.startsWith(fmsXPrefix)) {
			Map map = parseFmsX(line);
			lastFmsXLine = line;
			return map;
		}
		if(line.startsWith(fmsYPrefix)) {
			Map map = parseFmsY(line);
			lastFmsYLine = line;
			return map;
		}
		if(line.startsWith(tfuallPrefix)) {
			return parseTfuall(line);
		}
		// Reached for lines such as "$FMSConfig,..." or any other prefix without a parser.
		return null;
	}

	/**
	 * Interpret Squarell FMS1 RS232 data frame.
	 * @param line RS232 data frame
	 * @return data map
	 */
	private static Map parseFms1(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			// The split must give exactly 21 parts, the prefix plus 20 values. A shorter or longer
			// frame is rejected before any field is read.
			if (parts.length != 21) {
				throw new RuntimeException("Invalid FMS1 data line format: " + line);
			}
			map.put("odo", FmsValueParser.parseDouble(parts[1]));
			map.put("totalFuelUsed", FmsValueParser.parseDouble(parts[2]));
			map.put("engineHours", FmsValueParser.parseDouble(parts[3]));
			map.put("speed", FmsValueParser.parseDouble(parts[4]));
			map.put("rpm", FmsValueParser.parseDouble(parts[5]));
			map.put("torque", FmsValueParser.parseDouble(parts[6]));
			// Fields 7 to 11, 14 and 15 are skipped. PTO comes from field 12 and the fuel level
			// from field 13.
			map.put("pto", FmsValueParser.parseBooleanNonZero(parts[12]));
			map.put("fuelLevel", FmsValueParser.parseDouble(parts[13]));
			// some extra for this device...
			float hba1 = FmsValueParser.parseFloat(parts[16]);
			float hba2 = FmsValueParser.parseFloat(parts[17]);
			float hba3 = FmsValueParser.parseFloat(parts[18]);
			float hba4 = FmsValueParser.parseFloat(parts[19]);
			// Loaded is true when any of fields 16 to 19 is positive. In the first sample FMS1
			// line in main, field 16 is 1254.5, so loaded is true. In the second sample, fields 16
			// to 19 are all 0, so it is false.
			map.put("loaded", Boolean.valueOf(hba1 > 0 || hba2 > 0 || hba3 > 0 || hba4 > 0));
		} catch(RuntimeException e) {
			// This also catches the field-count exception thrown above, so every failure reaches
			// the caller as one exception that keeps the original as its cause.
			throw new RuntimeException("Error while decoding Squarell FMS1 data line:" + line, e);
		}
		return map;
	}

	/**
	 * Parse FMS2 line and retrieve some optional values.
	 * @param line FMS2 line
	 * @return map containing parsed values
	 */
	private static Map parseFms2(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			// Only two part counts are accepted: 2 (VIN only) or 11, where field 2 adds the
			// registration number. Fields 3 to 10 are never read.
			if(parts.length != 2 && parts.length != 11) {
				throw new RuntimeException("Invalid FMS2 data line format: " + line);
			}
			map.put("VIN", parts[1]);
			if(parts.length > 2) {
				map.put("vehicleRegNr", parts[2]);
			}
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell FMS2 data line:" + line, e);
		}
		return map;
	}

	/**
	 * Parse FMS3 line and interpret values.
	 * @param line FMS3 line
	 * @return map
	 */
	private static Map parseFms3(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			// At least 14 parts are needed for the driver states (fields 2 and 3), presence flags
			// (fields 5 and 6) and the tacho event flag (field 12). The driver card numbers are
			// read only when 16 or more parts are present.
			if(parts.length < 14) {
				throw new RuntimeException("Invalid FMS3 data line format: " + line);
			}
			map.put("DriverState", FmsValueParser.parseInteger(parts[2]));
			map.put("DriverPresent", FmsValueParser.parseBooleanFlag(parts[5]));
			map.put("DriverState2", FmsValueParser.parseInteger(parts[3]));
			map.put("DriverPresent2", FmsValueParser.parseBooleanFlag(parts[6]));
			map.put("TachoEvent", FmsValueParser.parseBooleanFlag(parts[12]));
			if(parts.length >= 16) {
				// The value "0" and one fixed placeholder string are stored as a null value under
				// the key, not as a missing key, so consumers see the key with no card number. The
				// second driver number only treats "0" this way.
				if("0".equals(parts[14]) || "00000000004NE".equals(parts[14])) {
					map.put("TachoDriverNumber", null);
				} else {
					map.put("TachoDriverNumber", parts[14]);
				}
				if("0".equals(parts[15])) {
					map.put("TachoDriverNumber2", null);
				} else {
					map.put("TachoDriverNumber2", parts[15]);
				}
			}
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell FMS3 data line:" + line, e);
		}
		return map;
	}

	/**
	 * Interpret an FMS4 line.
	 * @param line data line
	 * @return values map
	 */
	private static Map parseFms4(final String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			// Exactly 15 parts are required. The sample in main, "$FMS4,1397,0,...,0,25", has the
			// prefix plus 14 values.
			if(parts.length != 15) {
				throw new RuntimeException("Invalid FMS4 data line format: " + line);
			}
			map.put("driving", FmsValueParser.parseLong(parts[1]));
			// Field 2 is stored as "cruise" only when JsonFmsProtocol.checkAccelFields is false.
			// parseFmsX also reports a "cruise" key, from its field 3.
			if(!JsonFmsProtocol.checkAccelFields)
				map.put("cruise", FmsValueParser.parseLong(parts[2]));
			map.put("idle", FmsValueParser.parseLong(parts[3]));
			map.put("fuelUsedIdle", FmsValueParser.parseDouble(parts[4]));
			map.put("PTO", FmsValueParser.parseLong(parts[5]));
			map.put("fuelUsedPTO", FmsValueParser.parseDouble(parts[6]));
			map.put("brakes", FmsValueParser.parseLong(parts[7]));
			map.put("harshBrakes", FmsValueParser.parseLong(parts[8]));
			map.put("clutch", FmsValueParser.parseLong(parts[9]));
			map.put("idleTH", FmsValueParser.parseLong(parts[10]));
			map.put("torqueTH", FmsValueParser.parseLong(parts[11]));
			// The overspeed threshold may arrive as a decimal, so it is floored before the cast;
			// the sample value 1.9 becomes 1.
			map.put("overspeedTH", Long.valueOf((long)Math.floor(FmsValueParser.parseDouble(parts[12]))));
			map.put("overRpmTH", FmsValueParser.parseLong(parts[13]));
			map.put("harshAccelTH", FmsValueParser.parseLong(parts[14]));
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell FMS4 data line:" + line, e);
		}
		return map;
	}

	/**
	 * FMSX counters (time and distance per driving mode)
	 * @param line FMSX frame
	 * @return parsed map values
	 */
	private static Map parseFmsX(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			// Nine parts cover the four time and distance pairs in fields 1 to 8. Fields 9 to 17
			// are ignored, and fields 18 and 19 are added only when the line is long enough to
			// contain them.
			if(parts.length < 9) {
				throw new RuntimeException("Invalid FMSX data line format: " + line);
			}
			map.put("coastTime", FmsValueParser.parseLong(parts[1]));
			double dist2 = FmsValueParser.parseDouble(parts[2]);
			// Each distance is multiplied by 1000 and truncated by the long cast, so 1.2345
			// becomes 1234 rather than 1235.
			map.put("coastDistance", Long.valueOf((long)(dist2 * 1000)));
			map.put("cruise", FmsValueParser.parseLong(parts[3]));
			double dist3 = FmsValueParser.parseDouble(parts[4]);
			map.put("cruiseDistance", Long.valueOf((long)(dist3 * 1000)));
			map.put("accelTime", FmsValueParser.parseLong(parts[5]));
			double dist4 = FmsValueParser.parseDouble(parts[6]);
			map.put("accelDistance", Long.valueOf((long)(dist4 * 1000)));
			map.put("decelTime", FmsValueParser.parseLong(parts[7]));
			double dist5 = FmsValueParser.parseDouble(parts[8]);
			map.put("decelDistance", Long.valueOf((long)(dist5 * 1000)));
			if(parts.length > 18) {
				map.put("harshAccPedal", FmsValueParser.parseLong(parts[18]));
			}
			if(parts.length > 19) {
				map.put("stops", FmsValueParser.parseLong(parts[19]));
			}
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell FMSX data line:" + line, e);
		}
		return map;
	}

	/**
	 * Interpret engine brake and retarder data
	 * @param line data line
	 * @return data map
	 */
	private static Map parseFmsY(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if(parts.length < 5) {
				throw new RuntimeException("Invalid FMSY data line format: " + line);
			}
			// Uses the same pair layout as FMSX: a time in field 1 and 3, and a distance in field
			// 2 and 4 scaled by 1000 and truncated.
			map.put("engineBrakeTime", FmsValueParser.parseLong(parts[1]));
			double dist2 = FmsValueParser.parseDouble(parts[2]);
			map.put("engineBrakeDistance", Long.valueOf((long)(dist2 * 1000)));
			map.put("retarderTime", FmsValueParser.parseLong(parts[3]));
			double dist4 = FmsValueParser.parseDouble(parts[4]);
			map.put("retarderDistance", Long.valueOf((long)(dist4 * 1000)));
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell FMSX data line:" + line, e);
		}
		return map;
	}

	/**
	 * Interpret fuel data
	 * @param line data line
	 * @return data map
	 */
	private static Map parseTfuall(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if(parts.length < 4) {
				throw new RuntimeException("Invalid TFUALL data line format: " + line);
			}
			// Only field 3 is used; fields 1 and 2 are only counted toward the minimum of 4 parts.
			map.put("totalFuelUsed2", FmsValueParser.parseDouble(parts[3]));
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell TFUALL data line:" + line, e);
		}
		return map;
	}

	/**
	 * Parse extended version information (containing device serial id)
	 * @param line RS232 data frame
	 * @return data map
	 */
	public static Map parseExtendedVersion(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if(parts.length < 7) {
				throw new RuntimeException("Invalid Extended Version line format: " + line);
			}
			// All values are kept as raw strings. A nine-part line such as the sample in main gets
			// firmware "FW-" plus field 8 and no profile entry.
			map.put("type", parts[1]);
			map.put("serial", parts[2]);
			map.put("dcfName", parts[3]);
			map.put("hardware", parts[4]);
			map.put("software", parts[5]);
			map.put("ddf", parts[6]);
			map.put("gds", parts[7]);
			if(parts.length > 8) {
				map.put("firmware", "FW-" + parts[8]);
			}
			if(parts.length > 9) {
				map.put("profile", parts[9]);
			}
		} catch(RuntimeException e) {
			// Unlike the other parsers, this one does not rethrow. Keys stored before the failing
			// field stay in the returned map, so callers can receive a partial map.
			System.out.println("Error while decoding Squarell extended version data line:" + line);
		}
		return map;
	}

	/**
	 * Interpret a threshold configurations line
	 * @param line input data line
	 * @return data map containing parts
	 */
	public static Map parseThresholds(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if(parts.length < 7) {
				throw new RuntimeException("Invalid threshold configurations line format: " + line);
			}
			// The fourteen thresholds are read by position from fields 1 to 14, each as a double.
			map.put("brake", FmsValueParser.parseDouble(parts[1]));
			map.put("idle", FmsValueParser.parseDouble(parts[2]));
			map.put("trq", FmsValueParser.parseDouble(parts[3]));
			map.put("spd", FmsValueParser.parseDouble(parts[4]));
			map.put("rpm", FmsValueParser.parseDouble(parts[5]));
			map.put("accel", FmsValueParser.parseDouble(parts[6]));
			map.put("idled", FmsValueParser.parseDouble(parts[7]));
			map.put("spdc", FmsValueParser.parseDouble(parts[8]));
			map.put("spdover", FmsValueParser.parseDouble(parts[9]));
			map.put("rpmover", FmsValueParser.parseDouble(parts[10]));
			map.put("fueld", FmsValueParser.parseDouble(parts[11]));
			map.put("fuell", FmsValueParser.parseDouble(parts[12]));
			map.put("acceldt", FmsValueParser.parseDouble(parts[13]));
			map.put("deceldt", FmsValueParser.parseDouble(parts[14]));
		} catch(RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell threshold configurations data line:" + line, e);
		}
		return map;
	}

	public static Map parseEdrThresholds(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if (parts.length < 4) {
				throw new RuntimeException("Invalid edr threshold configurations line format: " + line);
			}
			// The EDR thresholds come from fields 1 to 4 in order: time, minimum speed,
			// deceleration and acceleration.
			map.put("edr-time", FmsValueParser.parseDouble(parts[1]));
			map.put("edr-minspeed", FmsValueParser.parseDouble(parts[2]));
			map.put("edr-decel", FmsValueParser.parseDouble(parts[3]));
			map.put("edr-accel", FmsValueParser.parseDouble(parts[4]));
		} catch (RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell edr threshold configurations data line:" + line, e);
		}
		return map;
	}

	public static Map parseRefEngineTorque(String line) {
		Map map = new HashMap();
		try {
			String[] parts = StringUtils.split(line, separator);
			if(parts.length < 4) {
				throw new RuntimeException("Invalid reference engine torque line format: " + line);
			}
			// Only field 2 is used. For "$RET,0,1850,0", the map holds "ret" parsed from "1850".
			map.put("ret", FmsValueParser.parseDouble(parts[2]));
		} catch (RuntimeException e) {
			throw new RuntimeException("Error while decoding Squarell reference engine torque data line:" + line, e);
		}
		return map;
	}

	/**
	 * Each given part is followed by a separator, and the result is padded with empty fields up to
	 * 19 separators. The parts {"2","0","0","10"} give "SetFMS,2,0,0,10," followed by 15 more
	 * commas and "\r\n". With more than 19 parts, no padding is added.
	 */
	public static String buildSetFmsCommand(String[] parts) {
		// given parts first, then padded with empty fields
		String str = "";
		for (int i = 0; i < parts.length; i++)
			str += parts[i] + separator;
		for (int i = 0; i < 19 - parts.length; i++)
			str += separator;
		return setFmsCommand + str + lineTerminator;
	}

	public static String[] buildSetKmCommand(String fms1Line, Double odometerKm) {
		String[] out = new String[1];

		// The FMS1 line goes through the full parser, so a malformed line throws here before any
		// command is built.
		final Double val = (Double) parseFms1(fms1Line).get("odo");
		// The device odometer can only be raised. A null or smaller requested value resends the
		// device's own reading; for example, 43757.54 against 43755.54 gives "SetKM,43757.54\r\n".
		if (odometerKm != null && odometerKm > val){
			out[0] = setKmCommand + odometerKm + lineTerminator;
		} else {
			out[0] = setKmCommand + val + lineTerminator;
		}
		return out;

	}

	/**
	 * Runs the parsers on sample device lines and prints the maps. It also prints a literal
	 * expected SetFMS string next to the built command, so the two can be compared by eye.
	 */
	public static void main(String[] argv) {
		Map map = SquarellMessages.parseFms4("$FMS4,1397,0,1270,0.3,0,0,66,0,75,5,0,1.9,0,25");
		System.out.println("SquarellProtocol.main(): " + map);

		Map mapfms0 = SquarellMessages.parseExtendedVersion("$ExtendedVersion,8000-01,269010779,SQU-FLX12-STD+VDO-RS+CAN-120228CL,1,100,100,134,info-version");
		System.out.println(mapfms0);

		Map m = SquarellMessages.parseFms1("$FMS1,43755.54,125420.5,2856.65,0,1200,30,1,52,0,0,0,0,13.2,127,1.32,1254.5,1705.5,6605,2005,0");
		System.out.println("SquarellProtocol.main(): " + m);

		Map m3 = SquarellMessages.parseFms1("$FMS1,667998.84,115991.5,11259.4,0,880,32,0,0,0,0,0,5,99.6,89,0,0,0,0,0,-160635");
		System.out.println("SquarellProtocol.main(): " + m3);

		Map m2 = SquarellMessages.parseFms3("$FMS3,1,3,0,0,1,1,4,0,0,0,0,0,75.168,0000000000,9148162194000*\ufffd,6,1952.955,2120761");
		System.out.println("SquarellProtocol.main(): " + m2);

		System.out.println("SetFMS,2,0,0,10,,,,,,,,,,,,,,,,\r\n");
		System.out.println(SquarellMessages.buildSetFmsCommand(new String[]{"2", "0", "0", "10"}));

		System.out.println("RET = " + parseRefEngineTorque("$RET,0,1850,0"));

		String[] output = buildSetKmCommand("$FMS1,43755.54,125420.5,2856.65,0,1200,30,1,52,0,0,0,0,13.2,127,1.32,1254.5,1705.5,6605,2005,0"
						, 43757.54);
		int x = 0;
		while (x < output.length){
			System.out.print(output[x]);
			x++;
		}
	}
}
