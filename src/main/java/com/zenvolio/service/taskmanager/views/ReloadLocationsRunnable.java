/*
 * Refreshes the fragment's location list, calling refreshList with true, each time it runs.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadLocationsRunnable implements Runnable {
	final LocationListFragment fragment;

	ReloadLocationsRunnable(final LocationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshList(true);
	}
}
