/*
 * Turns CANGO serial text lines into maps of named values and builds the command strings sent to
 * the device. Data lines begin with CG, and a type tag; parseLine picks a parser by prefix, and
 * each parser splits on commas, checks the field count, reads fixed positions and returns a map
 * holding whatever was put before any error. Driver fields of T5 lines depend on static state:
 * extendedDriverData, latched true by parseLine once FmsService reports ignition on and cleared by
 * resetTimestamp, and differentDriverCount, which decides when a tachograph card overrides the
 * configured first driver. All state is static, so every caller shares it.
 */
package com.zenvolio.service.fms.cango;

import com.zenvolio.service.fms.FmsService;
import com.zenvolio.service.fms.FmsValueParser;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CangoParser {

	
	public static final String	SPDINT_GET_CMD			= "#spdintget\r\n";
	public static final String	SPDINT_SET_CMD_PREFIX	= "#SPDINT,,";
	public static final String	VI_CMD					= "#VI\r\n";
	private static long			lastResetTime			= -1;
	/**
	 * Once true it stays true until resetTimestamp; while false, T5 lines report the configured
	 * first driver instead of card ids.
	 */
	private static boolean		extendedDriverData;
	/**
	 * Counts consecutive T5 lines whose card id differs from the configured first driver; it is
	 * reset on a match and held at the threshold while the override is active.
	 */
	private static int			differentDriverCount	= 0;
	
	/**
	 * Records the reset time and drops the latch, so T5 lines fall back to the configured first
	 * driver until parseLine next sees ignition on.
	 */
	public static void resetTimestamp() {
		lastResetTime = Clock.now();
		extendedDriverData = false;
	}
	
	// Protocol:
	
	public static final String	PROTOCOL_NAME		= "cango";
	public static final String	SEPARATOR			= ",";
	public static final String	LINE_END			= "\r\n";
	public static final String	BOOT_MESSAGE		= "booting...";		
	public static final String	CG_PREFIX			= "CG,";
	public static final String	T1_PREFIX			= CG_PREFIX + "T1";
	public static final String	T2_PREFIX			= CG_PREFIX + "T2";
	public static final String	T5_PREFIX			= CG_PREFIX + "T5";
	public static final String	T7_PREFIX			= CG_PREFIX + "T7";
	public static final String	RPMINT_PREFIX			= CG_PREFIX + "RPMINT,";
	public static final String	SPDINT_PREFIX			= CG_PREFIX + "SPDINT,";
	public static final String	VI_PREFIX			= CG_PREFIX + "VI,";

	public static final String	T3_CMD				= "#T3\r\n";
	public static final String	T3_PREFIX			= "#T3" + SEPARATOR;
	public static final String	RESET_CMD			= "#reset" + LINE_END;
	public static final String	FMS_CMD				= "#FMS\r\n";
	public static final String	CFG_CMD				= "#CFG\r\n";

	public static final String	SAVE_CMD			= "#save\r\n";
	public static final String	DISCARD_CMD			= "#discard\r\n";
	
	public static final String	DCMD_PREFIX			= "DCMD,";
	public static final String	CLEAR_MEMORY_CMD	= "#clrmem\r\n";
	public static final String	SINT_PREFIX			= "#sint,";
	public static final String	PFX_CMD				= "#pfx,CG,"+ LINE_END;
	public static final String	VERSION_PREFIX		= "ver,";

	public static final String	RPMINT_GET_CMD			= "#rpmintget\r\n";
	public static final String	RPMINT_SET_CMD_PREFIX	= "#RPMINT,,";
		
	/**
	 * Fetched once when the class loads, whereas parseLine calls getInstance on every line.
	 */
	private static FmsService settings = FmsService.getInstance();
	
	/**
	 * True for VI lines and for any other CG, line that is not an interval line, including tags
	 * that parseLine has no parser for.
	 */
	public static boolean isStatusLine(String line) {
		return line.startsWith(CG_PREFIX) && !line.startsWith(RPMINT_PREFIX) && !line.startsWith(SPDINT_PREFIX);
	}

	public static boolean isIntervalLine(String line) {
		return line.startsWith(RPMINT_PREFIX) || line.startsWith(SPDINT_PREFIX);
	}
	
	/**
	 * T1 and VI share code 1 and both interval kinds share 5; any other line, including one
	 * without the CG, prefix, gives 99.
	 */
	public static int getLineType(String line) {
		int result = 99;
		if (line.startsWith(T1_PREFIX)) {
			result = 1;
		}
		else if (line.startsWith(T5_PREFIX)) {
			result = 3;
		}
		else if (line.startsWith(T2_PREFIX)) {
			result = 2;
		}
		else if (line.startsWith(T7_PREFIX)) {
			result = 4;
		}
		else if (line.startsWith(RPMINT_PREFIX)) {
			result = 5;
		}
		else if (line.startsWith(SPDINT_PREFIX)) {
			result = 5;
		}
		else if (line.startsWith(VI_PREFIX)) {
			result = 1;
		}
		else {
			result = 99;
		}
		return result;
	}

	public static Map parseLine(String line) {
		// The ignition check runs before dispatch, so the very line that first sees ignition on is
		// already parsed with extended driver data.
		if (!extendedDriverData) {
			extendedDriverData = FmsService.getInstance().isIgnitionOn();
		}
		if (line.startsWith(T1_PREFIX)) {
			return parseT1(line);
		}
		else if (line.startsWith(T2_PREFIX)) {
			return parseT2(line);
		}
		else if (line.startsWith(T5_PREFIX)) {
			return parseT5(line);
		}
		else if (line.startsWith(T7_PREFIX)) {
			return parseT7(line);
		}
		else if (line.startsWith(RPMINT_PREFIX)) {
			return parseRpmInterval(line);
		}
		else if (line.startsWith(SPDINT_PREFIX)) {
			return parseSpdInterval(line);
		}
		else if (line.startsWith(VI_PREFIX)) {
			return parseVi(line);
		}
		// Unknown prefixes give null, while a known prefix always gives a map, possibly empty
		// after a decode error.
		return null;
	}

	public static Map parseSsfLine(String line) {
		Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			// Needs exactly 40 fields; the VIN at field 32 is kept only when longer than one
			// character, and field 38 is the PTO flag.
			if (parts.length != 40) {
				throw new RuntimeException("Invalid SSF data line format: " + line);
			}

			if (parts[32].length() > 1) {
				m.put("VIN", parts[32]);
			}
			
			Boolean pto = FmsValueParser.parseBooleanFlag(parts[38]);
			m.put("pto", pto);

		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO SSF data line:" + line);
			e.printStackTrace();
		}
		return m;
	}

	public static Map parseT1(String line) {
		Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			// Fields 2, 3 and 5 are speed, rpm and fuel level, field 26 the PTO flag and fields 6
			// to 9 the four axle values.
			if (parts.length < 28) {
				throw new RuntimeException("Invalid T1 data line format (items: " + parts.length + ") : " + line);
			}

			Double speed = FmsValueParser.parseDouble(parts[2]);
			m.put("speed", speed);
			Double rpm = FmsValueParser.parseDouble(parts[3]);
			m.put("rpm", rpm);
			Double fuel = FmsValueParser.parseDouble(parts[5]);
			m.put("fuelLevel", fuel);
			
			Boolean pto = FmsValueParser.parseBooleanFlag(parts[26]);
			m.put("pto", pto);
			
			float axle1 = FmsValueParser.parseFloat(parts[6]);
			float axle2 = FmsValueParser.parseFloat(parts[7]);
			float axle3 = FmsValueParser.parseFloat(parts[8]);
			float axle4 = FmsValueParser.parseFloat(parts[9]);
			// Loaded when any axle value is above zero, so axles of 0, 0, 3.5 and 0 give true and
			// four zeros give false.
			m.put("loaded", new Boolean(axle1 > 0 || axle2 > 0 || axle3 > 0 || axle4 > 0));

		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO T1 data line:" + line);
			e.printStackTrace();
		}
		return m;
	}

	public static Map parseT2(String line) {
	    Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			if (parts.length < 23) {
				throw new RuntimeException("Invalid T2 data line format (items: " + parts.length + ") : " + line);
			}
			
			Double engineOdometer = FmsValueParser.parseDouble(parts[2]);
			Double engineFuel = FmsValueParser.parseDouble(parts[3]);
			Double engineStartFuel = FmsValueParser.parseDouble(parts[5]);
			Double engineFuelPtoDiff = FmsValueParser.parseDouble(parts[22]);
    		Long idleTime = FmsValueParser.parseLong(parts[8]);			
    		
    		long engineIgnHours = FmsValueParser.parseLong(parts[18]);

			m.put("odo", engineOdometer);
			m.put("totalFuelUsed", engineFuel);
			m.put("idle", idleTime);
			// Field 18 is divided by 3600, so 7200 gives 2.0 engine hours; the key PTO here is
			// separate from the pto flag that T1 lines put.
			m.put("engineHours", new Double(engineIgnHours / 3600d));
			m.put("PTO", FmsValueParser.parseLong(parts[9]));
			m.put("brakes", FmsValueParser.parseLong(parts[16]));
			m.put("clutch", FmsValueParser.parseLong(parts[17]));
			m.put("torqueTH", FmsValueParser.parseLong(parts[19]));
			m.put("overspeedTH", FmsValueParser.parseLong(parts[13]));
			m.put("fuelUsedPTO", engineFuelPtoDiff);
			// A 24th field is taken as driving time; without it, driving is ignition time minus
			// idle, for example 7200 - 1800 = 5400.
			if (parts.length > 23) {
				m.put("driving", FmsValueParser.parseLong(parts[23]));
			}
			else if (idleTime != null) {
    			long drivingTime = engineIgnHours - idleTime.longValue();
    			m.put("driving", new Long(drivingTime));
			}
			// Field 27 gives idle fuel directly; otherwise it is total fuel minus field 5, for
			// example 1500.0 - 1420.5 = 79.5.
			if (parts.length > 27) {
				Double idleFuel = FmsValueParser.parseDouble(parts[27]);
				m.put("fuelUsedIdle", idleFuel);
			}
			else if (engineFuel != null && engineStartFuel != null) {
				Double idleFuel = engineFuel - engineStartFuel ;
				m.put("fuelUsedIdle", new Double(idleFuel.doubleValue()));
			}
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO T2 data line:" + line);
			e.printStackTrace();
		}
        return m;
	}

	public static Map parseT5(String line) {
	    Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			// Fields 2 and 3 are the two driver states, 6 and 9 the presence flags, 10 the tacho
			// event flag and 16 and 17 the card ids.
			if (parts.length < 18) {
				throw new RuntimeException("Invalid T5 data line format (items: " + parts.length + ") : " + line);
			}

			boolean driverPresent = FmsValueParser.parseBooleanFlag(parts[6]).booleanValue();
			m.put("DriverPresent", driverPresent);
			m.put("DriverState", FmsValueParser.parseInteger(parts[2]));
			
			Boolean driverPresent2 = FmsValueParser.parseBooleanFlag(parts[9]);			
			m.put("DriverPresent2", driverPresent2);
			m.put("DriverState2", FmsValueParser.parseInteger(parts[3]));
			m.put("TachoEvent", FmsValueParser.parseBooleanFlag(parts[10]));
			
			// "*" in a driver card field is stored as null
			if (extendedDriverData) {
			    String driverCardId1 = "*".equals(parts[16]) ? null : parts[16];
			    
			    // Because of the short-circuit, isDriverMismatch and its counter only run when the
			    // tacho driver setting is on; with it off the card id is always reported.
			    if (settings.isTachoDriver() && !isDriverMismatch(driverCardId1, settings.getFirstDriverId())) {
			        m.put("TachoDriverNumber", settings.getFirstDriverId());
			    }
			    else {
			        m.put("TachoDriverNumber", driverCardId1);
			    }
	           		        
			    String driverCardId2 = "*".equals(parts[17]) ? null : parts[17];
			    m.put("TachoDriverNumber2", driverCardId2);
			}
			else {
			    m.put("TachoDriverNumber", settings.getFirstDriverId());
			    m.put("TachoDriverNumber2", null);
			}
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO T5 data line:" + line);
			e.printStackTrace();
		}
        return m;
	}

	/**
	 * Has a side effect on differentDriverCount. It returns true at once when no first driver is
	 * configured; otherwise it returns true only after getDetectionsNeeded consecutive mismatches.
	 * Example with a threshold of 3: the first two mismatches return false, and the third and later
	 * ones return true until a match resets the count.
	 */
	private static boolean isDriverMismatch(String tachoDriver, String firstDriver) {
	    boolean equal = settings.equalsNullable(tachoDriver, firstDriver);
	    if (!equal) {
	        differentDriverCount++;
	        System.out.println("# Different first driver = " + differentDriverCount);
	        if (firstDriver == null || differentDriverCount >= settings.getDetectionsNeeded()) {
	            // override driver from tachograph
	            differentDriverCount = settings.getDetectionsNeeded();
	            return true;
	        }
	        return false;
	    }
	    differentDriverCount = 0;
	    return false;
	}

	public static Map parseT7(String line) {
	    Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			if (parts.length < 21) {
				throw new RuntimeException("Invalid T7 data line format (items: " + parts.length + ") : " + line);
			}
			m.put("harshBrakes", FmsValueParser.parseLong(parts[2]));
			m.put("harshAccelTH", FmsValueParser.parseLong(parts[3]));
			m.put("idleTH", FmsValueParser.parseLong(parts[4]));
			m.put("coastTime", FmsValueParser.parseLong(parts[5]));
			double tmp;
			tmp = FmsValueParser.parseDouble(parts[6]).doubleValue();
			// Distances are multiplied by 1000 and truncated to a Long, so 1.2345 becomes 1234.
			m.put("coastDistance", new Long((long)(tmp * 1000d)));
			m.put("accelTime", FmsValueParser.parseLong(parts[7]));
			tmp = FmsValueParser.parseDouble(parts[8]).doubleValue();
			m.put("accelDistance", new Long((long)(tmp * 1000d)));
			m.put("decelTime", FmsValueParser.parseLong(parts[9]));
			tmp = FmsValueParser.parseDouble(parts[10]).doubleValue();
			m.put("decelDistance", new Long((long)(tmp * 1000d)));
			m.put("overRpmTH", FmsValueParser.parseLong(parts[13]));
			m.put("cruise", FmsValueParser.parseLong(parts[19]));
			tmp = FmsValueParser.parseDouble(parts[20]).doubleValue();
			m.put("cruiseDistance", new Long((long)(tmp * 1000d)));
			
			// The extra block reads fields 21 to 26, so a line with 22 to 26 fields throws here
			// and the catch returns the entries already put.
			if (parts.length > 21) {
    			m.put("engineBrakeTime", FmsValueParser.parseLong(parts[21]));
    			tmp = FmsValueParser.parseDouble(parts[22]).doubleValue();
    			m.put("engineBrakeDistance", new Long((long)(tmp * 1000d)));
    			m.put("retarderTime", FmsValueParser.parseLong(parts[23]));
    			tmp = FmsValueParser.parseDouble(parts[24]).doubleValue();
    			m.put("retarderDistance", new Long((long)(tmp * 1000d)));
    			m.put("stops", FmsValueParser.parseLong(parts[25]));
    			m.put("harshAccPedal", FmsValueParser.parseLong(parts[26]));
			}
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO T7 data line:" + line);
			e.printStackTrace();
		}
        return m;
	}

	public static Map parseVi(String line) {
	    Map m = new HashMap();
	    // CG,VI,CAR1234,1234567890
	    
		try {
			String[] parts = StringUtils.split(line, ",");
			if (parts.length < 4) {
				throw new RuntimeException("Invalid VI data line format (items: " + parts.length + ") : " + line);
			}
			// For the sample above, vehicleRegNr is CAR1234 and VIN is 1234567890.
			m.put("vehicleRegNr", parts[2]);
			m.put("VIN", parts[3]);
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO VI data line:" + line);
			e.printStackTrace();
		}
        return m;
	}

	public static Map parseRpmInterval(String line) {
		return parseInterval("RPMINT", line);
	}
	
	public static Map parseSpdInterval(String line) {
		return parseInterval("SPDINT", line);
	}

	public static Map parseInterval(String name, String line) {
		Map m = new HashMap();

		try {
			String[] parts = StringUtils.split(line, ",");
			// Needs exactly six fields; fields 3 to 5 are range=count pairs, and a pair without =
			// or with a non-numeric count throws and leaves the map empty.
			if (parts.length != 6) {
				throw new RuntimeException("Invalid interval (" + name + ") data line format (items: " + parts.length + ") : " + line);
			}

			// Insertion order keeps the ranges as the device sent them; for
			// CG,RPMINT,5,0-500=1,500-1000=86445,1000-2800=324025 the result is RPMINT mapped to
			// 0-500=1, 500-1000=86445 and 1000-2800=324025.
			Map intervals = new LinkedHashMap();
			for (int i = 3; i < 6; i++) {
				String[] values = parts[i].split("=");
				intervals.put(values[0], Long.parseLong(values[1]));
			}
			m.put(name, intervals);
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO interval data line:" + line);
			e.printStackTrace();
		}
        return m;
	}
	
	/**
	 * Pads the given values with zeros to ten entries, with commas only after the first nine
	 * positions; seven values 0,0,5,5,5,0,5 give #sint,0,0,5,5,5,0,5,0,0,0 plus LINE_END.
	 */
	public static String buildSintCommand(String[] values) {
		String serialTimeouts = "";
		for (int i = 0; i < values.length; i++) {
			serialTimeouts += values[i];
			if (i < 9) {
				serialTimeouts += ",";
			}
		}
		for (int i = values.length; i < 10; i++)
		{
			serialTimeouts += "0";
			if (i < 9) {
				serialTimeouts += ",";
			}
		}
		return SINT_PREFIX + serialTimeouts + LINE_END;
	}
	
	/**
	 * Skips field 0; each later field with a colon after its first character is split into key and
	 * value, and any other field is stored as part- plus its index, so ver,fw:1.2,abc gives fw=1.2
	 * and part-2=abc.
	 */
	public static Map parseVersion(String line) {
		Map m = new HashMap();
		try {
			String[] parts = StringUtils.split(line, ",");
			for (int i = 1; i < parts.length; i++) {
				String part = parts[i];
				if (part.indexOf(":") > 0) {
					String[] values = StringUtils.split(part, ":");
					m.put(values[0], values[1]);
				}
				else {
					m.put("part-" + i, parts[i]);					
				}
			}
		}
		catch (RuntimeException e) {
			System.out.println("Error while decoding CANGO version data line:" + line);
		}
		return m;
	}
	
	/**
	 * Goes through parseLine, so it also reads ignition state from FmsService before parsing the
	 * sample interval line.
	 */
	public static void printTest(String[] args) {
		System.out.println("INT = " + parseLine("CG,RPMINT,5,0-500=1,500-1000=86445,1000-2800=324025"));
	}
	
}
