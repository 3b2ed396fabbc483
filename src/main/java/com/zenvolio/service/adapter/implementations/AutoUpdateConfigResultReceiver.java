/*
 * Receives the final result of the auto-update-config ordered broadcast sent by
 * AutoUpdateCheckReceiver, and logs its result code and result data without changing any state.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AutoUpdateConfigResultReceiver extends BroadcastReceiver {
	final AutoUpdateCheckReceiver parentReceiver;
	AutoUpdateConfigResultReceiver(AutoUpdateCheckReceiver parentReceiver_) {
		parentReceiver = parentReceiver_;
	}
	
	/**
     * Log result code
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int resultCode = getResultCode();
        
        GarminProviderManager.log.debug("Setting Garmin automatic updates result code = " + resultCode + " ; resultData = " + getResultData());
	}
}
