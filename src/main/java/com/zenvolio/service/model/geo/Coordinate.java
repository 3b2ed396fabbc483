package com.zenvolio.service.model.geo;

import java.io.Serializable;

/**
 * A WGS84 position in units of 1/100000 degree: latitude first, then longitude.
 */
public class Coordinate implements Serializable {

	private static final long serialVersionUID = -5236126574613716035L;

	private final int latitude;
	private final int longitude;

	public Coordinate(int latitude, int longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	@Override
	public int hashCode() {
		return 31 * latitude + longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Coordinate))
			return false;
		Coordinate other = (Coordinate) obj;
		return latitude == other.latitude && longitude == other.longitude;
	}

	@Override
	public String toString() {
		return "Coordinate [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
