package com.zenvolio.service.diagnostics.views;

import android.view.View;

/**
 * Applies the latest sections on the UI thread. A null or empty report keeps the timer running and
 * the fetching text shown.
 */
class DataUpdateRunnable implements Runnable {
	final DiagnosticsListFragment fragment;

	DataUpdateRunnable(DiagnosticsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.adapter.setItems(fragment.sections);

		// check if sections were loaded
		if ((fragment.sections != null) && !fragment.sections.isEmpty()) {

			// diagnostics data received, stop the timer for presenting the timeout message
			if (fragment.refreshTimer != null) {
				fragment.refreshTimer.stop();
			}

			// hide 'fetching...' message
			fragment.fetchingText.setVisibility(View.GONE);
		}
	}
}
