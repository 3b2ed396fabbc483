/*
 * Forwards a click on the trip's list button to TripDetailsFragment.onListClick, which asks the
 * host to show the list.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;

class TripListClickListener implements View.OnClickListener {

	final TripDetailsFragment owner;

	TripListClickListener(TripDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.onListClick(v);
	}

}
