package com.zenvolio.service.taskmanager.views;

/**
 * A runnable that attempts to refresh the fragments list of locations
 * 
 */
class RefreshLocationsRunnable implements Runnable {
	/**
	 * Calls refreshList(true) on the fragment, the same as the other location runnables.
	 */
	final LocationListFragment fragment;

	RefreshLocationsRunnable(final LocationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshList(true);
	}
}
