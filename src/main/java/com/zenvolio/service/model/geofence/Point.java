package com.zenvolio.service.model.geofence;

import java.io.Serializable;

/**
 * A point of a geofence: x is the longitude and y the latitude, in units of 1/100000 degree.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 3530271906813431436L;

	/** Metres per 1/100000 degree of a great circle of the earth (radius 6371 km). */
	private static final double METRES_PER_UNIT = 6371000.0 * Math.PI / 180.0 / 100000.0;

	public final int x;
	public final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The distance to the given point in metres (equirectangular, close enough at geofence scale).
	 */
	public float distanceTo(Point p) {
		double meanLatitude = Math.toRadians((y + p.y) / 2.0 / 100000.0);
		double dx = (p.x - x) * Math.cos(meanLatitude);
		double dy = p.y - y;
		return (float) (Math.sqrt(dx * dx + dy * dy) * METRES_PER_UNIT);
	}

	@Override
	public String toString() {
		return "Point [x=" + x + ", y=" + y + "]";
	}
}
