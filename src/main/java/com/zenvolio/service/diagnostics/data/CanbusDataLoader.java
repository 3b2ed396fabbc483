/*
 * Runs in the background to build the full CAN bus report with English labels and upload it under
 * type CANBUS. It clears the pending-refresh flag only when the upload succeeds. A failed upload
 * leaves the flag set, so the next data event starts another loader.
 */
package com.zenvolio.service.diagnostics.data;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zenvolio.service.FWController;
import com.zenvolio.service.diagnostics.DiagnosticsService;

import java.util.List;
import java.util.Locale;

class CanbusDataLoader implements Runnable {

	final CanbusDiagnostics canbusData;

	/**
	 * Static, so loaders from every instance run one at a time.
	 */
	private static final Object LOADER_LOCK = new Object();
	
	CanbusDataLoader(CanbusDiagnostics canbusData) {
		this.canbusData = canbusData;
	}

	@Override
	public void run() {
		Resources currentResources = FWController.getInstance().getResources();
		
		AssetManager assets = currentResources.getAssets();
        DisplayMetrics metrics = currentResources.getDisplayMetrics();
        // Copies the configuration so the app's own configuration object is not changed when the
        // locale is switched.
        Configuration config = new Configuration(currentResources.getConfiguration());
        config.locale = new Locale("en");
        Resources resources = new Resources(assets, metrics, config);
		
		synchronized (LOADER_LOCK) {
		List items = canbusData.buildReport(resources, canbusData.data, true);
		
		config.locale = Locale.getDefault();
        new Resources(assets, metrics, config);
		
        DiagnosticsService diagnosticService = canbusData.fwController.getDiagnosticsService();
        if (diagnosticService != null) {
        	if (diagnosticService.uploadDiagnostics(items, "CANBUS")) {
        		canbusData.refreshPending = false;
        	}
        }
		}
	}

}
