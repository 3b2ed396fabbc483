/*
 * Posted to the UI thread after a commit fetched the trip again, it redraws the trip details.
 */
package com.zenvolio.service.taskmanager.views;

class UpdateTripDetailsOnChangeRunnable implements Runnable {

	final TripDetailsFragment owner;
	
	UpdateTripDetailsOnChangeRunnable(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.updateViews();
	}

}
