/*
 * Forwards a click on the trip's play/stop button to TripDetailsFragment.onPlayClick, which picks
 * the action from the state.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class TripPlayClickListener implements View.OnClickListener {

	final TripDetailsFragment owner;
	
	TripPlayClickListener(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.onPlayClick(v);
	}

}
