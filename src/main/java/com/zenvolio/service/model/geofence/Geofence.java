/*
 * Common contract for geofence shapes, covering containment, bounds, alert flags and delays. The
 * two alert constants are distinct bits, so they can be combined with bitwise OR in one int.
 */
package com.zenvolio.service.model.geofence;

import java.io.Serializable;

public interface Geofence extends Serializable{
	public static final int ALERT_GEOFENCE_ENTERED = 0x01;
	public static final int ALERT_GEOFENCE_LEFT = 0x02;
	
	public int getId();
	public String getName();
	public int getAlerts();
	public boolean contains(Point point);
	public BoundingBox getBounds();
	public int getEnterTimeBeforeAlert();
	public int getLeaveTimeBeforeAlert();
	public boolean removeOnLeave();
}
