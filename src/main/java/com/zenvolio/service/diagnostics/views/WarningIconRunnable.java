package com.zenvolio.service.diagnostics.views;

import android.view.View;
import android.widget.ImageView;

import com.zenvolio.service.R;

/**
 * Handler runnable to update the warning icon.
 */
class WarningIconRunnable implements Runnable {
	final DiagnosticsListFragment fragment;
	private ImageView warningIcon;

	/**
	 * The icon is in the activity layout, not this fragment's, so the activity's views must
	 * already exist.
	 */
	public WarningIconRunnable(DiagnosticsListFragment fragment) {
		this.fragment = fragment;

		// retrieve the warning icon
		warningIcon = (ImageView) fragment.getActivity().findViewById(R.id.warningImage);
	}

	/**
	 * Reposts itself every 1000 ms until the handler's callbacks for it are removed.
	 */
	@Override
	public void run() {

		// update the warning icon
		if (fragment.diagnosticsData.isStale()) {
			warningIcon.setVisibility(View.VISIBLE);
		}
		else {
			warningIcon.setVisibility(View.GONE);
		}

		// schedule the next update
		fragment.handler.postDelayed(this, 1000);
	}
}
