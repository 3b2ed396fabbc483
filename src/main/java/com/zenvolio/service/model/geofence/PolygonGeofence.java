/*
 * Geofence shaped as a polygon given by an array of vertices, with the same alert, delay and
 * removal settings as the circular fence. The transient bounding box is rebuilt from the vertices
 * in computeBounds on construction and after deserialization. contains tests a point with even-odd
 * ray casting over the edges. Equality and hash code depend on the id only.
 */
package com.zenvolio.service.model.geofence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PolygonGeofence implements Geofence{
	private static final long serialVersionUID = -6219784392502105621L;
	
	private final int id;
	private final String name;
	private final int alerts;
	private final int enterTime;
	private final int leaveTime;
	private final boolean removeOnLeave;
	private final Point[] points;
	
	/**
	 * Smallest box around all vertices; it is not serialized, so readObject must rebuild it.
	 */
	private transient BoundingBox bounds;
	
	public PolygonGeofence(int id, String name, int alerts, int enterTime, int leaveTime, boolean removeOnLeave, Point[] points) {
		super();
		this.id = id;
		this.name = name;
		this.alerts = alerts;
		this.enterTime = enterTime;
		this.leaveTime = leaveTime;
		this.removeOnLeave = removeOnLeave;
		this.points = points;
		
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
		computeBounds();
	}

	private void computeBounds(){
		bounds = new BoundingBox();
		// Starting from the extreme int values lets the first vertex set every edge; an empty
		// array leaves min above max.
		bounds.minX = bounds.minY = Integer.MAX_VALUE;
		bounds.maxX = bounds.maxY = Integer.MIN_VALUE;

		for(Point p : points){
			if(p.x < bounds.minX)	bounds.minX = p.x;
			if(p.y < bounds.minY)	bounds.minY = p.y;

			if(p.x > bounds.maxX)	bounds.maxX = p.x;
			if(p.y > bounds.maxY)	bounds.maxY = p.y;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zenvolio.service.model.geofence.Geofence#contains(com.zenvolio.service.model.geofence.Point)
	 */
	@Override
	public boolean contains(Point point){
		int	i, j;
		boolean c = false;
		int nvert = points.length;
		// Fewer than three vertices enclose no area, so such a fence contains nothing.
		if(nvert < 3) return false;
		
		// ray casting: toggle on every edge crossed to the left of the point
		for (i = 0, j = nvert-1; i < nvert; j = i++) {
			// Coordinates are widened to float so that the slope term below is divided in floating
			// point rather than by integer division.
			float yi = points[i].y;
			float xi = points[i].x;
			float yj = points[j].y;
			float xj = points[j].x;
			
			// The first part keeps only edges that straddle the point's horizontal line, which
			// also ensures yj differs from yi before dividing. The second part compares the edge's
			// x offset at that height with the point's. For the square (0,0),(10,0),(10,10),(0,10)
			// and the point (5,5), only the left edge (offset 0 < 5) toggles, so the result is
			// true.
			if ( ((yi < point.y && yj >= point.y) || (yi >= point.y && yj < point.y)) &&
					((point.y - yi) / (yj - yi) * (xj - xi) < point.x - xi) )
				c = !c;
		}
		return c;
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
		final PolygonGeofence 
			other = (PolygonGeofence) obj;
		return id == other.id;
	}
}
