/*
 * Tab listener that switches the driving style coach screen to the day period, keyed "BEGIN_DAY",
 * whenever its button is tapped.
 */
package com.zenvolio.service.drivingstylecoach.views;

import android.view.View;

class DayClickListener implements View.OnClickListener {

	final DrivingStyleCoachFragment fragment;

	DayClickListener(DrivingStyleCoachFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.selectPeriod("BEGIN_DAY", false);
	}
}
