/*
 * Forwards a click on the trip's cancel button, with the clicked view, to
 * TripDetailsFragment.onCancelClick.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class TripCancelClickListener implements View.OnClickListener {

	final TripDetailsFragment owner;
	
	TripCancelClickListener(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.onCancelClick(v);

	}

}
