/*
 * Posted on an entity state change with the new state, it redraws the trip details unless that
 * state is 10.
 */
package com.zenvolio.service.taskmanager.views;

class UpdateTripDetailsOnStateRunnable implements Runnable {

	final TripDetailsFragment owner;
	final int state;
	
	UpdateTripDetailsOnStateRunnable(TripDetailsFragment owner, int state) {
		this.owner = owner;
		this.state = state;
	}
	
	@Override
	public void run() {
		if(state != 10){
			owner.updateViews();
		}
		
	}

}
