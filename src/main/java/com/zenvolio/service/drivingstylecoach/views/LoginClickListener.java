/*
 * Tab listener that switches the driving style coach screen to the login period, keyed "LOGIN",
 * whenever its button is tapped.
 */
package com.zenvolio.service.drivingstylecoach.views;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

	final DrivingStyleCoachFragment fragment;

	LoginClickListener(DrivingStyleCoachFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		this.fragment.selectPeriod("LOGIN", false);
	}
}
