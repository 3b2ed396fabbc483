/*
 * Posted to the UI thread from onReset, it redraws the trip details.
 */
package com.zenvolio.service.taskmanager.views;

class UpdateTripDetailsOnRefreshRunnable implements Runnable {

	final TripDetailsFragment owner;
	
	UpdateTripDetailsOnRefreshRunnable(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.updateViews();
	}

}
