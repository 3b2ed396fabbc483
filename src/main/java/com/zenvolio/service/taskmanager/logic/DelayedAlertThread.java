/*
 * Waits five seconds on its own thread, then calls reportPendingAlerts; an interrupt only ends the
 * wait early.
 */
package com.zenvolio.service.taskmanager.logic;

class DelayedAlertThread extends Thread {

	final AlertLogic alertLogic;

	DelayedAlertThread(AlertLogic alertLogic) {
		this.alertLogic = alertLogic;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			// NOOP
		}
		alertLogic.reportPendingAlerts();
	}
}
