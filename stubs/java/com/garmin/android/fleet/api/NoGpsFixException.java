// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): thrown when the
// navigation has no position fix.
package com.garmin.android.fleet.api;

public class NoGpsFixException extends Exception {

    public NoGpsFixException(String message) {
        super(message);
    }
}
