/*
 * Forwards a click on the temperature tab to the fragment's selectTemperature, switching every
 * tire to temperature readings.
 */
package com.zenvolio.service.tpms.views;

import android.view.View;

class TemperatureClickListener implements View.OnClickListener {

	final TpmsFragment fragment;
	
	TemperatureClickListener(TpmsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.selectTemperature();
	}
}
