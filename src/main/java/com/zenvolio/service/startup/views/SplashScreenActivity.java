package com.zenvolio.service.startup.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.views.BlackboxActivity;
import com.zenvolio.service.authentication.views.Login;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.provisioning.SoftwareUpdater;

public class SplashScreenActivity extends Activity implements EventObserver {
	private boolean launched;
	FWController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// show a software update if available
		controller = FWController.getInstance();
		if (SoftwareUpdater.findUpdateFile() != null) {
			// an update was found: install it directly when possible,
			// otherwise offer it on the update screen
			if (AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.5f) || FWController.getInstance().hasPlatformUser()
					&& FWController.getInstance().isSilentInstallAllowed()) {
				SoftwareUpdater.triggerSilentInstall();
				super.onCreate(savedInstanceState);
				finish();
			}
			else {
				setContentView(R.layout.startup_splash_software_update);
				super.onCreate(savedInstanceState);
			}
			return;
		}
		else {
			// show the default splash screen
			setContentView(R.layout.startup_splash);
			super.onCreate(savedInstanceState);
		}
		controller.startFramework();
		if (!controller.isStarted()) {
			finish();
			return;
		}

		if (controller.isPort() && !controller.isAuthenticated()) {
			finish();
			return;
		}

		controller.setUiCreated(true);

		if (!controller.isFrameworkStarted() && controller.getEventService() != null) {
			controller.getEventService().addObserver(this,new int[] {10});}

		//Display an AlertDialog to the user if the GPS is turned off.
		if (controller.getDeviceAdapter() != null && controller.getDeviceAdapter().isAvailable()) {
			if (controller.getDeviceAdapter().getPositioning() == null || controller.getDeviceAdapter().getPositioning().isTracking()) {
				openNextScreen();
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dialog));
				builder.setTitle(R.string.warning).setMessage(R.string.gpsNoService).setCancelable(false)
						.setPositiveButton(R.string.yes, new PositiveClickListener(this))
						.setNegativeButton(R.string.no, new NegativeClickListener(this));
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();
			}
		}
		else {
			openNextScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final FWController con = (FWController) getApplication();
		if (con.isFrameworkStarted()) {
			if (!launched && con.isStarted()) {
				openNextScreen();
			}
			else if (launched) {
				finish();
			}
		}
		else {
			if (con.getEventService() != null) {
				con.getEventService().addObserver(this, new int[] {
					10
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller.getEventService() != null) {
			controller.getEventService().removeObserver(this);
		}
	}

	/**
	 * Opens next screen: Login or BlackboxActivity depending on whether the framework is initialized with a
	 * valid platformuser
	 */
	final void openNextScreen() {
		if (!FWController.getInstance().isFrameworkStarted()) {
			// Framework is not fully initialized.
			// openNextScreen() will be called once initializing has finished.
			return;
		}

		Intent intent;

		// make sure we don't return into this activity again:
		if (!FWController.getInstance().hasPlatformUser()) {
			intent = new Intent(getApplicationContext(), Login.class);
		}
		else {
			intent = new Intent(getApplicationContext(), BlackboxActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		launched = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		openNextScreen();
	}

	public void event(int code, Event ev) {
		// the controller will tell usw we can switch to another window
		if (code == 10) {
			if (!launched && controller.isStarted()) {
				openNextScreen();
			}
			else if (launched) {
				finish();
			}
		}
	}

	public void installUpdate(View view) {
		SoftwareUpdater.triggerSilentInstall();
	}
}
