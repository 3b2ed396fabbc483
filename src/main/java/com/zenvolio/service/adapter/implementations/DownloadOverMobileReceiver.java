/*
 * Reads the download-over-mobile flag from the result of an ordered broadcast. If it differs from
 * the manager's downloadOverMobile value, it sends a config broadcast that sets both mobile and
 * roaming download to that value; DownloadOverMobileResultReceiver logs that broadcast's result.
 * Non-zero result codes are ignored without logging.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class DownloadOverMobileReceiver extends BroadcastReceiver {
	final GarminProviderManager adapter;
	DownloadOverMobileReceiver(GarminProviderManager adapter_) {
		adapter = adapter_;
	}
	
	/**
     * Update the download over mobile config if it differs
     */
	@Override
    public void onReceive(Context context, Intent intent)
    {
    	
        int resultCode = getResultCode();
        
        if (resultCode == 0) {
        	Bundle results = getResultExtras(true);
        	// A missing key reads as false, so with downloadOverMobile true an empty result always
        	// triggers the config broadcast.
        	boolean downloadOverMobileAllowed = results.getBoolean("allow_download_over_mobile", false);
        	GarminProviderManager.log.debug("Garmin download over mobile allowed = " + downloadOverMobileAllowed);
        	if(downloadOverMobileAllowed != adapter.downloadOverMobile) {
        		GarminProviderManager.log.debug("Setting Garmin download over mobile allowed => " + adapter.downloadOverMobile);
        		Intent configIntent = new Intent("com.garmin.intent.action.SET_DOWNLOAD_OVER_MOBILE_CONFIG");
        		configIntent.putExtra("allow_download_over_mobile", adapter.downloadOverMobile);
        		// Only the mobile flag is compared, so a differing roaming setting alone triggers
        		// no update; when the config is sent, roaming gets the same value.
        		configIntent.putExtra("allow_roaming_download", adapter.downloadOverMobile);
        		adapter.controller.sendOrderedBroadcast(configIntent, null,
        			new DownloadOverMobileResultReceiver(DownloadOverMobileReceiver.this), null, -1, null, null);
        	}
        }
    }
	
	
}
