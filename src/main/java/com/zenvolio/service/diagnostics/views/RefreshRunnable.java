/*
 * Collects fresh rows for CanbusListFragment, hands them to its adapter, and reposts itself every
 * second until onPause removes it.
 */
package com.zenvolio.service.diagnostics.views;

class RefreshRunnable implements Runnable {
	final CanbusListFragment fragment;

	RefreshRunnable(CanbusListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		fragment.sections = fragment.diagnosticsData.collect(fragment.getResources(), fragment.canPushToServer());
		fragment.adapter.setItems(fragment.sections);

		// schedule next
		fragment.handler.postDelayed(this, 1000);
	}
}
