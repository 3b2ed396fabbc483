/*
 * Tab listener that switches the driving style coach screen to the trip period, keyed
 * "BEGIN_TRIP", whenever its button is tapped.
 */
package com.zenvolio.service.drivingstylecoach.views;

import android.view.View;

class TripClickListener implements View.OnClickListener {

	final DrivingStyleCoachFragment fragment;

	TripClickListener(DrivingStyleCoachFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.selectPeriod("BEGIN_TRIP", false);
	}
}
