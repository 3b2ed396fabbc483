/*
 * Holds the string keys used in FMS data maps and the numeric data type codes, and builds the
 * ordered list of keys reported to users. getDataTypes caches that list and rebuilds it when flags
 * set by FmsDataCollector on JsonFmsProtocol call for fields the cached list lacks. The order is
 * fixed: time first, then tacho keys, optional field groups and the fixed totals.
 */
package com.zenvolio.service.fms;

import com.zenvolio.service.fms.protocol.JsonFmsProtocol;

import java.util.LinkedList;
import java.util.List;

public class FmsKeys {

    /* fms data keys */
    public static final String TACHO_DRIVER_NUMBER_2 = "TachoDriverNumber2";
	public static final String DRIVER_STATE_2 = "DriverState2";
	public static final String DRIVER_PRESENT_2 = "DriverPresent2";   
	public static final String TACHO_EVENT = "TachoEvent";


	/*
	 * data types emitted to user
	 */
	
	public static final String ODO = "odo";
	public static final String TOTAL_FUEL_USED = "totalFuelUsed";
	public static final String TOTAL_FUEL_USED_2 = "totalFuelUsed2";
	
	public static final String ENGINE_HOURS = "engineHours";
	public static final String SPEED = "speed";
	public static final String ACCELERATION = "acceleration";
	public static final String PTO = "pto";
	public static final String FUEL_LEVEL = "fuelLevel";
	
	public static final String RPM = "rpm";
	public static final String LOADED = "loaded";
	public static final String TORQUE = "torque";
	public static final String DRIVING = "driving";
	public static final String CRUISE = "cruise";
	public static final String CRUISE_DISTANCE = "cruiseDistance";
	public static final String IDLE = "idle";
	public static final String FUEL_USED_IDLE = "fuelUsedIdle";
	public static final String PTO_FLAG = "PTO";
	public static final String FUEL_USED_PTO = "fuelUsedPTO";
	public static final String BRAKES = "brakes";
	public static final String HARSH_BRAKES = "harshBrakes";
	public static final String CLUTCH = "clutch";
	public static final String IDLE_TH = "idleTH";
	
	public static final String SQUARELL_NAME = "squarell";
	public static final String IDLE_TH_CURRENT = "idleTHCurrent";
	public static final String TORQUE_TH = "torqueTH";
	public static final String OVERSPEED_TH = "overspeedTH";
	public static final String OVER_RPM_TH = "overRpmTH";
	public static final String HARSH_ACCEL_TH = "harshAccelTH";

	// raw fields
	public static final String COAST_TIME = "coastTime";
	public static final String COAST_DISTANCE = "coastDistance";
	public static final String ACCEL_TIME = "accelTime";
	public static final String ACCEL_DISTANCE = "accelDistance";
	public static final String DECEL_TIME = "decelTime";
	public static final String DECEL_DISTANCE = "decelDistance";
	public static final String HARSH_ACC_PEDAL = "harshAccPedal";
	public static final String STOPS = "stops";
	public static final String STOP_SPEED_REACHED = "stop_speed_reached";
	public static final String ENGINE_BRAKE_TIME = "engineBrakeTime";
	public static final String ENGINE_BRAKE_DISTANCE = "engineBrakeDistance";
	public static final String RETARDER_TIME = "retarderTime";
	public static final String RETARDER_DISTANCE = "retarderDistance";
	
	public static final String IGNITION = "ignition";
	public static final String GEAR = "gear";
	public static final String TURNING_INDICATOR = "turningIndicator";
	
	public static final String RPM_INT = "RPMINT";
	public static final String SPEED_INT = "SPDINT";

	/**
	 * Shared list returned to callers by reference and rebuilt lazily by getDataTypes; it has no
	 * synchronization of its own.
	 */
	private static List dataTypesCache = null;
	
	public static final String CANGO = "cango";
	public static final String SQUARELL_RS232 = "squarell-rs232";

	/**
	 * Data type codes as FmsDataCollector uses them: 2 also stamps totalsTimeUnix, 3 feeds tacho
	 * data, 3, 5 and 99 stay out of cycle tracking, and 4, 6 and 7 set protocol flags.
	 */
	public static final int DATA_TYPE_1 = 1;
	public static final int DATA_TYPE_2 = 2;
	public static final int DATA_TYPE_3 = 3;
	public static final int DATA_TYPE_4 = 4;
	public static final int DATA_TYPE_5 = 5;
	public static final int DATA_TYPE_6 = 6;
	public static final int DATA_TYPE_7 = 7;
	public static final int DATA_TYPE_99 = 99;

	public static final String VALID = "valid";
	public static final String ERRORS = "errors";

	public static final String TIME = "time";
	public static final String TIME_UNIX = "timeUnix";
	public static final String TOTALS_TIME_UNIX = "totalsTimeUnix";
	public static final String CANBUS_TYPE = "canbusType";
	public static final String FIRMWARE = "firmware";
	public static final String DCF = "dcf";
	public static final String PROFILE = "profile";
	
	
	public static final String VEHICLE_VIN = "VIN";
	public static final String VEHICLE_REG_NR = "vehicleRegNr";
	public static final String DRIVER_NUMBER = "DriverNumber";
	public static final String TACHO_DRIVER_NUMBER = "TachoDriverNumber";
    public static final String DRIVER_STATE = "DriverState";
    public static final String DRIVER_PRESENT = "DriverPresent";
    
    /**
     * The rebuild check covers only checkAccelFields and includeRaw turning on while their marker
     * key is absent; if strictOdometer or debugMode turns on later, or any flag turns off, the
     * cached list is kept. Example: cached with no accel fields, then checkAccelFields becomes
     * true, COAST_TIME is missing, and the list is rebuilt with the seven accel keys.
     */
    public static List getDataTypes() {
    	if (dataTypesCache != null) {
    		if (JsonFmsProtocol.checkAccelFields) {
    			if (!dataTypesCache.contains(COAST_TIME)) {
    				// The old list is emptied before being dropped, so a caller still holding it
    				// sees an empty list.
    				dataTypesCache.clear();
    				dataTypesCache = null;
    			}
    		}
    		if (dataTypesCache != null) {
	    		if (JsonFmsProtocol.includeRaw) {
	    			if (!dataTypesCache.contains(ENGINE_BRAKE_TIME)) {
	    				dataTypesCache.clear();
	    				dataTypesCache = null;
	    			}
	    		}
    		}
    	}
    	// Built in the order given below, which is the order callers see the keys in.
    	if (dataTypesCache == null) {
    		dataTypesCache = new LinkedList();
    		dataTypesCache.add(TIME); // always first
	        // The tacho setting is read only at build time, so a later change to it leaves the
	        // cached list as it was.
	        if (FmsService.getInstance().isUseTacho()) {
	    	    dataTypesCache.add(TACHO_DRIVER_NUMBER);
	    	    dataTypesCache.add(DRIVER_STATE);
	    	    dataTypesCache.add(TACHO_DRIVER_NUMBER_2);
	    	    dataTypesCache.add(DRIVER_STATE_2);
	        }
        	// Each optional group follows its protocol flag as it stands at build time.
        	if (JsonFmsProtocol.checkAccelFields) {
                dataTypesCache.add(COAST_TIME);
                dataTypesCache.add(COAST_DISTANCE);
                dataTypesCache.add(CRUISE_DISTANCE);
                dataTypesCache.add(ACCEL_TIME);
                dataTypesCache.add(ACCEL_DISTANCE);
                dataTypesCache.add(DECEL_TIME);
                dataTypesCache.add(DECEL_DISTANCE);
            }
        	if (JsonFmsProtocol.strictOdometer) {		
                dataTypesCache.add(HARSH_ACC_PEDAL);
                dataTypesCache.add(STOPS);
            }
        	if (JsonFmsProtocol.includeRaw) {
                dataTypesCache.add(ENGINE_BRAKE_TIME);
                dataTypesCache.add(ENGINE_BRAKE_DISTANCE);
                dataTypesCache.add(RETARDER_TIME);
                dataTypesCache.add(RETARDER_DISTANCE);
            }
        	if (JsonFmsProtocol.debugMode) {
        		dataTypesCache.add(TOTAL_FUEL_USED_2);
        	}
            // These keys are always present, after the optional groups.
            dataTypesCache.add(ODO);
    	    dataTypesCache.add(TOTAL_FUEL_USED);
    	    dataTypesCache.add(ENGINE_HOURS);
    	    dataTypesCache.add(DRIVING);
    	    dataTypesCache.add(CRUISE);
    	    dataTypesCache.add(IDLE);
    	    dataTypesCache.add(FUEL_USED_IDLE);
    	    dataTypesCache.add(PTO_FLAG);
    	    dataTypesCache.add(FUEL_USED_PTO);
    	    dataTypesCache.add(BRAKES);
    	    dataTypesCache.add(HARSH_BRAKES);
    	    dataTypesCache.add(CLUTCH);
    	    dataTypesCache.add(IDLE_TH);
    	    dataTypesCache.add(TORQUE_TH);
    	    dataTypesCache.add(OVERSPEED_TH);
    	    dataTypesCache.add(OVER_RPM_TH);
    	    dataTypesCache.add(HARSH_ACCEL_TH);
    	}
    	return dataTypesCache;
    }

}
