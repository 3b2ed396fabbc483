package com.zenvolio.service.messaging.views;

/**
 * Runnable that calls target.updateCounts() on whatever thread runs it.
 */
class RefreshTask implements Runnable {
	
	final MessagingFragment2 target;

	RefreshTask(MessagingFragment2 target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.updateCounts();
	}
	
}
