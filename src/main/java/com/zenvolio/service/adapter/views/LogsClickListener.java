package com.zenvolio.service.adapter.views;

import android.view.View;

/**
 * Click handler for the logs button; each click calls sendDeviceLogs on the stored
 * BlackboxActivity.
 */
class LogsClickListener implements View.OnClickListener {
	
	final BlackboxActivity activity;
	
	LogsClickListener(BlackboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendDeviceLogs();
	}
}
