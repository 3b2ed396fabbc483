/*
 * Reads the auto-update-check and notification flags from the result of an ordered broadcast. When
 * either flag differs from the manager's automaticUpdates value, it sends a second ordered
 * broadcast that sets both flags to that value. The result of that second broadcast goes to
 * AutoUpdateConfigResultReceiver.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class AutoUpdateCheckReceiver extends BroadcastReceiver {
	final GarminProviderManager adapter;
	AutoUpdateCheckReceiver(GarminProviderManager adapter_) {
		adapter = adapter_;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// A result code of 0 is the only case acted on; any other code is logged with its result
    	// data and no config is sent.
    	int resultCode = getResultCode();
    	if(resultCode == 0) {
    		// getResultExtras(true) creates an empty bundle when none was returned, so each
    		// missing key below reads as false rather than failing.
    		Bundle results = getResultExtras(true);
    		boolean autoUpdateEnabled = results.getBoolean("auto_update_check_enabled", false);
    		boolean notificationEnabled = results.getBoolean("show_notification_enabled", false);
    		GarminProviderManager.log.debug("Garmin auto update enabled = " + autoUpdateEnabled + " ; notification enabled = " + notificationEnabled);
    		// Both flags are compared to the single automaticUpdates value. For example, auto
    		// update true, notification false and automaticUpdates true differ on the second flag,
    		// so true is written for both.
    		if(autoUpdateEnabled != adapter.automaticUpdates || notificationEnabled != adapter.automaticUpdates) {
    			GarminProviderManager.log.debug("Setting Garmin automatic updates enabled => " + adapter.automaticUpdates);
    			Intent configIntent = new Intent("com.garmin.intent.action.SET_AUTO_UPDATE_CHECK_CONFIG");
    			configIntent.putExtra("auto_update_check_enabled", adapter.automaticUpdates);
    			configIntent.putExtra("show_notification_enabled", adapter.automaticUpdates);
    			adapter.controller.sendOrderedBroadcast(configIntent, null,
    				new AutoUpdateConfigResultReceiver(AutoUpdateCheckReceiver.this), null, -1, null, null);
    		}
    	}
    	else
    		GarminProviderManager.log.debug("Getting Garmin auto updates result code = " + resultCode + " ; resultData = " + getResultData());
    }
}
