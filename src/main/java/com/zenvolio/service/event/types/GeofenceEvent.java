/*
 * Records that a position entered or left a geofence: the fence, an ALERT_ constant, and the time
 * and coordinate at which it happened. Values are stored as given and never changed.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geofence.Geofence;

public class GeofenceEvent implements Event {
	private static final long serialVersionUID = -490708573881100812L;

	public static final int ALERT_GEOFENCE_ENTERED = 0;
	public static final int ALERT_GEOFENCE_LEFT = 1;

	private final Geofence fence;
	private final int eventType;
	private final long timestamp;
	private final Coordinate position;

	public GeofenceEvent(Geofence fence, int eventType, long timestamp, Coordinate position) {
		this.fence = fence;
		this.eventType = eventType;
		this.timestamp = timestamp;
		this.position = position;
	}

	public Geofence getFence() {
		return fence;
	}

	public int getEventType() {
		return eventType;
	}

	/**
	 * Returns the timestamp field, even though the getter is named getTime rather than
	 * getTimestamp.
	 */
	public long getTime() {
		return timestamp;
	}

	public Coordinate getPosition() {
		return position;
	}
}
