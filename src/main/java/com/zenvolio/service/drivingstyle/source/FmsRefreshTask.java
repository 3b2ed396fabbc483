/*
 * Waits 10 seconds on its own thread, then flushes the owner; an interruption during the wait
 * skips the flush.
 */
package com.zenvolio.service.drivingstyle.source;

class FmsRefreshTask implements Runnable {

	final FmsDrivingStyleSource owner;

	FmsRefreshTask(FmsDrivingStyleSource source) {
		this.owner = source;
	}

	public void run() {
		try {
			Thread.sleep(10000);
			owner.flush();
		} catch (InterruptedException e) {

		}

	}

}
