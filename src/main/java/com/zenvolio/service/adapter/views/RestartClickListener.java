package com.zenvolio.service.adapter.views;

import android.view.View;

/**
 * Click handler for the restart button; each click calls restartApp on the stored
 * BlackboxActivity.
 */
class RestartClickListener implements View.OnClickListener {
	
	final BlackboxActivity activity;
	
	RestartClickListener(BlackboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.restartApp();
	}
}
