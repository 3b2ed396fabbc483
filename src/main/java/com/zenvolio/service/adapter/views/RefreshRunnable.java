/*
 * Refills the activity's diagnostics list through its handler and posts itself again after 1000
 * ms, so it keeps running until the activity removes its callbacks.
 */
package com.zenvolio.service.adapter.views;

class RefreshRunnable implements Runnable {
	
	final BlackboxActivity activity;
	
	RefreshRunnable(BlackboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
        if(activity.diagnosticsData != null) {
            activity.entries = activity.diagnosticsData.collect(activity.getResources(), true);
		    activity.diagnosticsAdapter.setItems(activity.entries);
        }
		activity.handler.postDelayed(this, 1000L);
	}
}
