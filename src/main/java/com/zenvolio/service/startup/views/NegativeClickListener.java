package com.zenvolio.service.startup.views;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	NegativeClickListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.controller.getDeviceAdapter().getPositioning().stop();
		activity.openNextScreen();
	}
}
