/*
 * Runnable that sleeps one second, then calls performLogin on its TransFollowLogic. An interrupt
 * only cuts the wait short.
 */
package com.zenvolio.service.taskmanager.logic;

class TransFollowLoginTask implements Runnable {

	final TransFollowLogic logic;

	TransFollowLoginTask(TransFollowLogic logic) {
		super();
		this.logic = logic;
	}

	@Override
	public void run() {

		// wait a second before logging in

		try {

			Thread.sleep(1000);

		} catch (InterruptedException e) {

			// ignore

		}

		logic.performLogin();

	}

}
