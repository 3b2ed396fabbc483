/*
 * Forwards a click on the trip's complete button, with the clicked view, to
 * TripDetailsFragment.onCompleteClick.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class TripCompleteClickListener implements View.OnClickListener {
	
	final TripDetailsFragment owner;
	
	TripCompleteClickListener(TripDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.onCompleteClick(v);

	}

}
