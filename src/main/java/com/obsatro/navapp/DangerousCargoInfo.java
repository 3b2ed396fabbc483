package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

import java.util.List;

/**
 * This interface can be used for the following use cases:
 * <ul>
 * <li>Setting the HazardousMaterials of the VehicleProfile</li>
 * <li>Getting valid Adr codes for a given category of HazardousMaterials</li>
 * </ul>
 */
public interface DangerousCargoInfo {

    /**
     * Listener for getValidAdrCodes.
     */
    public interface Listener extends Callback {
        /**
         * Called as a result of {@link Utils#getValidAdrCodes(DangerousCargoInfo.HazardousMaterials, DangerousCargoInfo.Listener)}.
	 *
         * @param vehicleAdrCodes An unordered list with dangerous cargo items. For info about the attributes these items can have, see
         *                        {@link AdrCode.Attributes}.
         */
        public void onInfo(List<AdrCode> vehicleAdrCodes);
    }

    /**
     * A single ADR code.
     */
    public interface AdrCode extends Info {

        /**
         * Attributes of an AdrCode.
         */
        final public class Attributes {
            /**
             * Key for the code string of one ADR entry as delivered in Listener.onInfo.
             */
            public static final String ADR_CODE = "ADR_CODE";

            /**
             * Prevent instantiation
             */
            private Attributes() {
                // no instantiation needed
            }
        }
    }

    /**
     * Can be passed to {@link VehicleProfile.Attributes#VEHICLE_HAZMAT} in the vehicle profile.
     */
    public interface HazardousMaterials extends Info {

        /**
         * Attributes of HazardousMaterials.
         */
        final public class Attributes {
            /**
             * Key for the hazardous materials value. VehicleProfile reports
             * INVALID_HAZMAT_ADR_COMBINATION when its category is non-zero on a vehicle that is
             * not commercial.
             */
            public static final String VEHICLE_HAZARDOUS_MATERIALS = "VEHICLE_HAZARDOUS_MATERIALS";
            /**
             * Prevent instantiation
             */
            private Attributes() {
                // no instantiation needed
            }
        }
    }
}
