/*
 * Runnable that, when run, asks the given MessagingMainFragment to update its counts.
 */
package com.zenvolio.service.messaging.views;

class RefreshTask implements Runnable {
	
	final MessagingMainFragment target;

	RefreshTask(MessagingMainFragment target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.updateCounts();
	}
	
}
