/*
 * Forwards clicks on the push button to DiagnosticsListFragment.onPushClick, passing the clicked
 * view.
 */
package com.zenvolio.service.diagnostics.views;

import android.view.View;

class PushClickListener implements View.OnClickListener {
	final DiagnosticsListFragment fragment;

	PushClickListener(DiagnosticsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onPushClick(v);
	}
}
