package com.zenvolio.service.adapter.views;

import android.view.View;

/**
 * Click handler for the provisioning button; each click calls startProvisioningUpdate on the
 * stored BlackboxActivity.
 */
class ProvisioningClickListener implements View.OnClickListener {
	
	final BlackboxActivity activity;
	
	ProvisioningClickListener(BlackboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startProvisioningUpdate();
	}
}
