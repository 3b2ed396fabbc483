// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): thrown when a
// feature the call needs is not present on the device.
package com.garmin.android.fleet.api;

public class UnmetPreconditionException extends Exception {

    public UnmetPreconditionException(String message) {
        super(message);
    }
}
