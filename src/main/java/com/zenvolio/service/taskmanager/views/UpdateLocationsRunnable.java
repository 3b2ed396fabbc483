/*
 * Each run asks the fragment to refresh its location list through refreshList with true.
 */
package com.zenvolio.service.taskmanager.views;

class UpdateLocationsRunnable implements Runnable {
	final LocationListFragment fragment;

	UpdateLocationsRunnable(final LocationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshList(true);
	}
}
