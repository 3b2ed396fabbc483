/*
 * Holds vehicle status values that Utils reads or sets; its Listener reports the status through
 * onInfo or a failure through onError with an Error code.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

public interface VehicleStatus extends Info {

    enum Error {
        STATUS_OK,
        UNKNOWN_ERROR,
        INVALID_VALUE
    }

    interface Listener extends Callback {
        void onInfo(VehicleStatus status);
        
        void onError(Error error);
    }

    /**
     * Attribute keys for a VehicleStatus; the remaining range is an int in meters.
     */
    static class Attributes {
        /**
         * GENERIC - vehicle range in meters given as an int
         */
        public static final String REMAINING_RANGE_IN_METERS = "REMAINING_RANGE_IN_METERS";
    }
}
