/*
 * Receives the final result of the download-over-mobile config broadcast sent by
 * DownloadOverMobileReceiver, and logs only its result code without changing any state.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadOverMobileResultReceiver extends BroadcastReceiver {
	final DownloadOverMobileReceiver parentReceiver;
	DownloadOverMobileResultReceiver(DownloadOverMobileReceiver parentReceiver_) {
		parentReceiver = parentReceiver_;
	}
	
	/**
     * Log result code
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int resultCode = getResultCode();
        
        GarminProviderManager.log.debug("Setting Garmin download over mobile config result code = " + resultCode);
	}
}
