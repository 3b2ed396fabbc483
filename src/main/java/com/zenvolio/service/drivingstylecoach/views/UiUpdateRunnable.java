/*
 * Runnable that scheduleUpdate posts to the UI thread. When run, it redraws the fragment by
 * calling updateView.
 */
package com.zenvolio.service.drivingstylecoach.views;

class UiUpdateRunnable implements Runnable {

	final DrivingStyleCoachFragment fragment;

	UiUpdateRunnable(DrivingStyleCoachFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.updateView();
	}
}
