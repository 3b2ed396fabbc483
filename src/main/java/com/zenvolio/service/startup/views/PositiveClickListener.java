package com.zenvolio.service.startup.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	PositiveClickListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

		activity.startActivityForResult(intent, 0);
	}
}
