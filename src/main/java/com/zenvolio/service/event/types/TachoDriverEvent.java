/*
 * Immutable event describing one driver's state at a caller-supplied timestamp: an id string, a
 * state code, and flags for first driver and card inserted. The STATE constants give four codes, 0
 * to 3, and the constructor does not check that driverState is one of them.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

public class TachoDriverEvent implements Event {

    public static final int STATE_REST = 0x0;
    public static final int STATE_WAIT = 0x1;
    public static final int STATE_WORK = 0x2;
    public static final int STATE_DRIVE = 0x3;

    private static final long serialVersionUID = 2923309495744441233L;

    private final String driverId;
    /**
     * Compare against the STATE constants, e.g. 3 is STATE_DRIVE and 0 is STATE_REST; any other
     * int passes through unchanged.
     */
    private final int driverState;
    private final boolean firstDriver;
    private final boolean cardInserted;
    /**
     * Passed in by the caller, unlike RequestCanbusDataEvent, which reads Clock.now() itself.
     */
    private final long timestamp;

    /**
     * CTOR
     * 
     * @param driverId
     * @param driverState
     * @param firstDriver
     * @param cardInserted
     * @param timestamp
     */
    public TachoDriverEvent(String driverId, int driverState, boolean firstDriver, boolean cardInserted, long timestamp) {
        this.driverId = driverId;
        this.driverState = driverState;
        this.firstDriver = firstDriver;
        this.cardInserted = cardInserted;
        this.timestamp = timestamp;
    }

    public String getDriverId() {
        return driverId;
    }

    public int getDriverState() {
        return driverState;
    }

    public boolean isFirstDriver() {
        return firstDriver;
    }

    public boolean isCardInserted() {
        return cardInserted;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
