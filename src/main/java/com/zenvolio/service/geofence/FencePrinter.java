package com.zenvolio.service.geofence;

import gnu.trove.procedure.TIntProcedure;

/**
 * Prints visited fence ids to standard output
 */

class FencePrinter implements TIntProcedure {
	
	final GeofenceService owner;
	
	FencePrinter(GeofenceService owner) {
		this.owner=owner;
	}

	/**
	 * Every id the index visits is printed, with no lookup in the fence map.
	 */
	@Override
	public boolean execute(int id) {
		System.out.println("GEOFENCE: " + id);
		return true; // keep going
	}
		
}
