/*
 * When run, makes the fragment refresh its location list by calling refreshList with true.
 */
package com.zenvolio.service.taskmanager.views;

class RedrawLocationsRunnable implements Runnable {
	final LocationListFragment fragment;

	RedrawLocationsRunnable(final LocationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshList(true);
	}
}
