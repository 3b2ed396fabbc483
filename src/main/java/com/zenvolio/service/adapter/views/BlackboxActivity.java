/*
 * Shows a diagnostics list that refreshes every second, plus four buttons: provisioning update,
 * sending logs, opening parameters and restarting the app. Each button has its own small listener
 * class that calls one of the package-private final methods here. RefreshRunnable runs on this
 * activity's handler and uses the package-private fields to refill the list adapter. Refreshing
 * starts in onResume, and its callbacks are removed in onDestroy.
 */
package com.zenvolio.service.adapter.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Button;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.config.views.ParametersActivity;
import com.zenvolio.service.diagnostics.DiagnosticsService;
import com.zenvolio.service.diagnostics.data.DiagnosticsSystemData;
import com.zenvolio.service.diagnostics.ui.DiagnosticsAdapter;
import com.zenvolio.service.log.LogService;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.dialog.DialogLauncher;

import java.util.List;

public class BlackboxActivity extends Activity {

	private RefreshRunnable refresher;
	
	// Diagnostics
	Handler handler;
	/**
	 * Fields without private are read and written by RefreshRunnable. diagnosticsData stays null
	 * when no diagnostics service exists, and the refresher checks for that.
	 */
	DiagnosticsSystemData diagnosticsData;
	private DiagnosticsService diagnostics;
	DiagnosticsAdapter diagnosticsAdapter;
	List entries;
	
    private AdapterView diagnosticsList;
	private Button provisioningButton;
	private Button logsButton;
	private Button parametersButton;
	private Button restartButton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler and refresher must exist before onResume posts the refresher to the handler.
		handler = new Handler();
		refresher = new RefreshRunnable(this);
		setContentView(R.layout.blackbox);
		diagnosticsList = (AdapterView) findViewById(R.id.diagnosticsList);
		provisioningButton = (Button) findViewById(R.id.provisioningButton);
		provisioningButton.setOnClickListener(new ProvisioningClickListener(this));
		logsButton = (Button) findViewById(R.id.logsButton);
		logsButton.setOnClickListener(new LogsClickListener(this));
		parametersButton = (Button) findViewById(R.id.parametersButton);
		parametersButton.setOnClickListener(new ParametersClickListener(this));
		restartButton = (Button) findViewById(R.id.restartButton);
		restartButton.setOnClickListener(new RestartClickListener(this));
		// The adapter starts with null items, and the first refresh gives it entries.
		diagnosticsAdapter = new DiagnosticsAdapter(null, this);
		diagnosticsList.setAdapter(diagnosticsAdapter);
		diagnostics = FWController.getInstance().getDiagnosticsService();
		// With no diagnostics service, no fetch thread starts and the list is never filled, though
		// the refresher keeps rescheduling itself.
		if(diagnostics != null) {
			diagnosticsData = diagnostics.getDiagnosticsState();
			diagnosticsData.startFetchThread();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		handler.post(refresher);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refresher);
		super.onDestroy();
	}

	
	final void startProvisioningUpdate() {
		// Asks the provisioning service for an update, then tells the user through a dialog
		// created with a timeout of 5000.
		FWController.getInstance().getProvisioningService().requestUpdate();
		DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsProvisioningUpdateStarted, R.string.ok, 5000);
	}
	
	final void sendDeviceLogs() {
		LogService log = FWController.getInstance().getLogService();
		// When no log service is available, this does nothing and shows no dialog.
		if (log != null) {
			log.rotateLogs();
			DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsSendDeviceLogsStarted, R.string.ok, 5000);
		}
	}
	
	final void restartApp() {
		AndroidUtil.restartApp(0);
	}
	
	final void openParameters() {
		startActivity(new Intent(this, ParametersActivity.class));
	}
}
