package com.zenvolio.service.geofence.jsi;

import com.zenvolio.service.model.geofence.BoundingBox;
import com.zenvolio.service.model.geofence.Point;

import java.util.Properties;

import gnu.trove.procedure.TIntProcedure;

/**
 * An index of integer ids by their bounding boxes, queried by box and by distance to a point.
 * Each query hands the ids it finds to a procedure, which returns false to stop the query.
 */
public interface SpatialIndex {

	/**
	 * Sets the index up; the properties are implementation specific.
	 */
	void init(Properties props);

	void add(BoundingBox bounds, int id);

	/**
	 * Removes the entry with these bounds and id; false when there is no such entry.
	 */
	boolean delete(BoundingBox bounds, int id);

	/**
	 * Visits every id whose bounds intersect the given box.
	 */
	void intersects(BoundingBox bounds, TIntProcedure procedure);

	/**
	 * Visits the n ids whose bounds are nearest to the point, nearest first, none further away
	 * than furthestDistance. Ids at the same distance as the n-th are all visited.
	 */
	void nearestN(Point point, TIntProcedure procedure, int n, float furthestDistance);
}
