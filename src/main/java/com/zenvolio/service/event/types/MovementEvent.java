package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Event thrown when the movement status changes from standing still to moving or the other way around
 * 
 * The 'movementDetector' indicates which device detected movement and can be MOVEMENT_DETECTOR_ACCELERO (accelerometer),
 * MOVEMENT_DETECTOR_GPS (GPS) or MOVEMENT_DETECTOR_FMS (FMS)
 */
public class MovementEvent implements Event {
	private static final long serialVersionUID = -1709464705279411424L;

	public static final short MOVEMENT_DETECTOR_ACCELERO = 0;
	public static final short MOVEMENT_DETECTOR_GPS = 1;
	public static final short MOVEMENT_DETECTOR_FMS = 2;
	
	private final short movementDetector;
	private final boolean moving;

	/**
	 * movementDetector should be one of the MOVEMENT_DETECTOR constants. moving is the state after
	 * the change, so false means the vehicle came to a standstill.
	 */
	public MovementEvent(short movementDetector, boolean moving) {
		this.movementDetector = movementDetector;
		this.moving = moving;
	}

	public short getMovementDetector() {
		return movementDetector;
	}

	public boolean isMoving() {
		return moving;
	}
}
