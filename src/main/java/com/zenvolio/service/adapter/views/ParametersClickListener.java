package com.zenvolio.service.adapter.views;

import android.view.View;

/**
 * Click handler for the parameters button; each click calls openParameters on the stored
 * BlackboxActivity.
 */
class ParametersClickListener implements View.OnClickListener {
	
	final BlackboxActivity activity;
	
	ParametersClickListener(BlackboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openParameters();
	}
}
