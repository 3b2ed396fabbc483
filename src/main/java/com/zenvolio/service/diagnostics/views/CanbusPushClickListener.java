/*
 * Forwards clicks on the push button to CanbusListFragment.onPushClick, passing the clicked view.
 */
package com.zenvolio.service.diagnostics.views;

import android.view.View;

class CanbusPushClickListener implements View.OnClickListener {
	final CanbusListFragment fragment;

	CanbusPushClickListener(CanbusListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onPushClick(v);
	}
}
