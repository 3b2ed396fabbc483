/*
 * Redraws the fragment's tire views when run; queued on the UI thread after each data update.
 */
package com.zenvolio.service.tpms.views;

class RefreshRunnable implements Runnable {

	final TpmsFragment fragment;
	
	RefreshRunnable(TpmsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.refreshTpmsViews();
	}
}
