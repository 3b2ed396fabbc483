/*
 * Filters spatial-index candidates down to fences that really contain a point. The index passes
 * the ids whose bounds intersect, and execute looks each one up in the owner's fence map and keeps
 * exact matches keyed by id. reset must run before each query.
 */
package com.zenvolio.service.geofence;

import gnu.trove.procedure.TIntProcedure;
import com.zenvolio.service.model.geofence.Geofence;
import com.zenvolio.service.model.geofence.Point;

import java.util.HashMap;
import java.util.Map;

class FenceCollector implements TIntProcedure {

	final GeofenceService owner;
	private Map matches;
	private Point point;

	public FenceCollector(GeofenceService owner) {
		this.owner=owner;
		matches = new HashMap();
	}

	public void reset(Point point) {
		this.point = point;
		matches.clear();
	}

	public Map getMatches() {
		return matches;
	}

	@Override
	public boolean execute(int id) {
		Integer key = new Integer(id);
		Geofence fence = (Geofence) owner.fences.get(key);
		if (fence.contains(point))
			matches.put(key, fence);
		
		// Returning true lets the index keep visiting the remaining candidates.
		return true;
	}

}
