/*
 * Posted to the UI thread after a state error, it redraws the trip details.
 */
package com.zenvolio.service.taskmanager.views;

class UpdateTripDetailsOnErrorRunnable implements Runnable {

	final TripDetailsFragment owner;
	
	UpdateTripDetailsOnErrorRunnable(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.updateViews();
	}

}
