/*
 * Runs on the UI thread after the fetch timer fires. It replaces the fetching message with an
 * unable-to-fetch message, and skips this while the text view is unset.
 */
package com.zenvolio.service.diagnostics.views;

import com.zenvolio.service.R;

class FetchFailedRunnable implements Runnable {
	final DiagnosticsListFragment fragment;

	FetchFailedRunnable(DiagnosticsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.fetchingText != null) {
			fragment.fetchingText.setText(R.string.diagnosticsCanbusUnableToFetchData);
		}
	}
}
