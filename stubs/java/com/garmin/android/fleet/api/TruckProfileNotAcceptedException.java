// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): thrown while the
// user has not accepted the truck profile that navigation needs.
package com.garmin.android.fleet.api;

public class TruckProfileNotAcceptedException extends Exception {

    public TruckProfileNotAcceptedException(String message) {
        super(message);
    }
}
