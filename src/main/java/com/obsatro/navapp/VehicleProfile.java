package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

/**
 * Vehicle settings stored as Info attributes keyed by Attributes. They are read and written
 * through Utils.getVehicleProfile and Utils.setVehicleProfile.
 */
public interface VehicleProfile extends Info {
    /**
     * Reported through Listener.onError. PROFILE_OK is also a member, so a handler must not treat
     * every value as a failure.
     */
    enum Error {
        PROFILE_OK,
        UNKNOWN_ERROR,
        UNKNOWN_VEHICLE_TYPE,
        INVALID_VALUE,
        UNKNOWN_HAZMAT_CATEGORY,
        UNKNOWN_ADR_CODE,
        /** Returned when a VehicleProfile with both vehicle type != VEHICLE_COMMERCIAL 
         * and HazardousMaterials.category set to something != 0 is set. */
        INVALID_HAZMAT_ADR_COMBINATION,
        UNKNOWN_ENGINE_TYPE,
        UNKNOWN_FUEL_TYPE
    }

    /**
     * Shared by getVehicleProfile and setVehicleProfile. onError carries the reason a profile was
     * rejected.
     */
    interface Listener extends Callback {
        void onInfo(VehicleProfile profile);

        void onError(Error error);
    }

    /**
     * Attribute keys. VEHICLE_MEASURE_TOTAL_WEIGHT maps to the string "VEHICLE_MEASURE_WEIGHT", so
     * use the constant as the key, not its name.
     */
    class Attributes {
        /**
         * GENERIC - "1.2.3" => 3 floats [x.y.z]
         */
        public static final String VEHICLE_MEASURE_HEIGHT = "VEHICLE_MEASURE_HEIGHT";
        
        /**
         * GENERIC - "1.2" => 2 floats [x.y]
         */
        public static final String VEHICLE_MEASURE_WIDTH = "VEHICLE_MEASURE_WIDTH";

        /**
         * GENERIC - "1.2" => 2 floats [x.y]
         */
        public static final String VEHICLE_MEASURE_LENGTH = "VEHICLE_MEASURE_LENGTH";

        /**
         * GENERIC - "1.2" => 2 floats [x.y]
         */
        public static final String VEHICLE_MEASURE_TOTAL_WEIGHT = "VEHICLE_MEASURE_WEIGHT";

        /**
         * GENERIC - "1.2" => 2 floats [x.y]
         */
        public static final String VEHICLE_MEASURE_AXLE_WEIGHT = "VEHICLE_MEASURE_AXLE_WEIGHT";

        /**
         * GENERIC - "c" => boolean
         */
        public static final String VEHICLE_COMMERCIAL = "VEHICLE_COMMERCIAL";
        
        /**
         * GENERIC - int denoting type. 
         * <ul>
         *   <li>0 = other</li>
         *   <li>1 = car</li>
         *   <li>2 = commercial</li>
         *   <li>3 = bus</li>
         *   <li>4 = truck</li>
         *   <li>5 = pedestrian</li>
         *   <li>255 = unknown </li>
         * </ul>
         */
        public static final String VEHICLE_TYPE = "VEHICLE_TYPE";

        /** 
         * A combination of ADR codes that represents what the vehicle is currently carrying.
         * They should be represented in a String, and separated by a comma, e.g. "AAAA,XXXX"
         */        
        public static final String VEHICLE_ADR_CODE = "VEHICLE_ADR_CODE";
        
        /** 
         * The fuel type of the vehicle.
         */
        public static final String VEHICLE_FUEL_TYPE = "VEHICLE_FUEL_TYPE";

        /**
         * The engine type of the vehicle.
         */
        public static final String VEHICLE_ENGINE_TYPE = "VEHICLE_ENGINE_TYPE";

        /**
         * The vehicle license plate.
         */
        public static final String VEHICLE_LICENCE_PLATE_NUMBER = "VEHICLE_LICENCE_PLATE_NUMBER";

        /**
         * Maximum vehicle speed in effect when on-boarding assistance is not reliable.
         * Of type int.
         */
        public static final String PLANNING_SPEED_LIMIT = "PLANNING_SPEED_LIMIT";

        /**
         * Hazardous materials of the vehicle. See {@link DangerousCargoInfo.HazardousMaterials} for a class that can contain this information.
         */
        public static final String VEHICLE_HAZMAT = "VEHICLE_HAZMAT";
    }
}
