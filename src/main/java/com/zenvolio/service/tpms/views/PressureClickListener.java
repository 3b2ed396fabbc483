/*
 * Forwards a click on the pressure tab to the fragment's selectPressure, switching every tire to
 * pressure readings.
 */
package com.zenvolio.service.tpms.views;

import android.view.View;

class PressureClickListener implements View.OnClickListener {

	final TpmsFragment fragment;
	
	PressureClickListener(TpmsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.selectPressure();
	}
}
