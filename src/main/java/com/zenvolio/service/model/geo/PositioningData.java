/*
 * Immutable, serializable snapshot of a position fix: coordinate, satellite count, hdop, altitude,
 * 3D-fix flag, heading, speed and the age of the last position. Each instance records Clock.now()
 * at construction so that getLastPositionTime can add the time passed since then. Throughout, -1
 * marks an unknown value and a null coordinate marks no position.
 */
package com.zenvolio.service.model.geo;

import com.zenvolio.service.util.time.Clock;

import java.io.Serializable;

public class PositioningData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Coordinate coordinate;
	private final int satelittes;
	private final float hdop;
	private final float altitude;
	private final boolean fix3d;
	private final int heading;
	private final int speed;
	private final long lastPositionTime;
	
	private final long creationTime;

	/**
	 * Builds the "no position" snapshot: every numeric field is -1 and the coordinate is null, so
	 * isPositionValid returns false and toString prints only the 3D Fix part.
	 */
	public PositioningData() {
		coordinate = null;
		satelittes = -1;
		hdop = -1;
		altitude = -1;
		fix3d = false;
		heading = -1;
		speed = -1;
		lastPositionTime = -1;
		creationTime = Clock.now();
	}
	
	public PositioningData(Coordinate coordinate, int satelittes, float hdop, float altitude,
			boolean fix3d, int heading, int speed, long lastPositionTime) {
		super();
		this.coordinate = coordinate;
		this.satelittes = satelittes;
		this.hdop = hdop;
		this.altitude = altitude;
		this.fix3d = fix3d;
		this.heading = heading;
		this.speed = speed;
		this.lastPositionTime = lastPositionTime;
		creationTime = Clock.now();
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public int getSatelittes() {
		return satelittes;
	}

	public float getHdop() {
		return hdop;
	}

	public float getAltitude() {
		return altitude;
	}

	public boolean isFix3d() {
		return fix3d;
	}

	public int getHeading() {
		return heading;
	}

	public int getSpeed() {
		return speed;
	}

	public long getLastPositionTime() {
		// Ages the stored value by the time since construction: a lastPositionTime of 5 stored
		// when Clock.now() was 100 gives 35 when now is 130. A value of -1 is passed through
		// unchanged.
		if(creationTime != 0L && lastPositionTime != -1) return Clock.now() - creationTime + lastPositionTime;
		return lastPositionTime;
	}
	
	public boolean isPositionValid() {
		return coordinate != null;
	}
	
	public String toString(){
		return
			(coordinate != null ? "Coordinate: " + coordinate + ", " : "") +
			(satelittes != -1 ? "Satelittes: " + satelittes + ", " : "") +
			(hdop != -1 ? "Hdop: " + hdop + ", " : "") +
			(altitude != -1 ? "Altitude: " + altitude + ", " : "") +
			"3D Fix: " + fix3d + ", " +
			(heading != -1 ? "Heading: " + heading + ", " : "")+
			(speed != -1 ? "Speed: " + speed + ", " : "");
	}
}
