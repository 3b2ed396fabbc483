/*
 * Geofence shaped as a circle given by a centre point and an integer radius, with the alert flags
 * and enter and leave delays kept as plain values. The square bounding box is derived from centre
 * and radius in computeBounds, both on construction and after deserialization, because it is
 * transient and not written to the stream. For equals and hashCode, identity rests on the id
 * alone.
 */
package com.zenvolio.service.model.geofence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CircularGeofence implements Geofence {
	private static final long serialVersionUID = 7095315925054825457L;

	private final int id;
	private final String name;
	private final int alerts;
	private final int enterTime; 
	private final int leaveTime;
	private final boolean removeOnLeave;
	private final Point p;
	private final int radius;

	/**
	 * Derived square around the circle; it is rebuilt rather than serialized.
	 */
	private transient BoundingBox bounds;

	public CircularGeofence(int id, String name, int alerts, int enterTime, int leaveTime, boolean removeOnLeave, Point p, int radius) {
		super();
		this.id = id;
		this.name = name;
		this.alerts = alerts;
		this.enterTime = enterTime;
		this.leaveTime = leaveTime;
		this.removeOnLeave = removeOnLeave;
		this.p = p;
		this.radius = radius;

		computeBounds();
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getId()
	 */
	@Override
	public int getId() {
		return id;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getAlerts()
	 */
	@Override
	public int getAlerts() {
		return alerts;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#contains(com.zenvolio.service.model.geofence.Point)
	 */
	@Override
	public boolean contains(Point point){
		// Inclusive test: a point at exactly radius from the centre counts as inside.
		return p.distanceTo(point) <= radius;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getBounds()
	 */
	@Override
	public BoundingBox getBounds(){
		return bounds;
	}

	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getEnterTimeBeforeAlert()
	 */
	@Override
	public int getEnterTimeBeforeAlert() {
		return enterTime;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#getLeaveTimeBeforeAlert()
	 */
	@Override
	public int getLeaveTimeBeforeAlert() {
		return leaveTime;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#removeOnLeave()
	 */
	@Override
	public boolean removeOnLeave() {
		return removeOnLeave;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();  
	}

	private void readObject(ObjectInputStream stream)  throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Without this call a deserialized fence would return null from getBounds, since transient
		// fields are not restored by defaultReadObject.
		computeBounds();
	}

	/**
	 * For centre (10, 20) and radius 5 the box is (5, 15) to (15, 25). The fields are set
	 * directly, so the min/max swapping in setBounds is not applied.
	 */
	private void computeBounds(){
		bounds = new BoundingBox();
		bounds.minX = p.x - radius;
		bounds.minY = p.y - radius;
		bounds.maxX = p.x + radius;
		bounds.maxY = p.y + radius;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CircularGeofence 
			other = (CircularGeofence) obj;
		// Only the id is compared, so two fences with the same id but a different centre or radius
		// are equal. The getClass check keeps a polygon fence with the same id from matching.
		return id == other.id;
	}
}
