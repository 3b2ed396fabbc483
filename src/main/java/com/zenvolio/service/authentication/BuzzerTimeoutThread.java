/*
 * Runs once per buzzer activation: it waits the owner's buzzTime, then withdraws the buzzer port's
 * permission if it is still granted. An interrupt skips that withdrawal. In both cases the thread
 * clears the owner's buzzerThread reference at the end.
 */
package com.zenvolio.service.authentication;

class BuzzerTimeoutThread extends Thread {
	final AuthenticationService owner;

	BuzzerTimeoutThread(AuthenticationService authenticationService, String threadName) {
		super(threadName);
		this.owner = authenticationService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		try {
			AuthenticationService.LOG.debug("Starting buzzer time-out thread.");
			Thread.sleep(owner.buzzTime);
			if (owner.adapterManager.getPermissions().isAllowed(owner.buzzerIoPort))
				owner.adapterManager.getPermissions().setAllowed(owner.buzzerIoPort, false);
		} catch (InterruptedException e) {
			AuthenticationService.LOG.debug("Interrupted buzzer time-out thread.");
		}

		owner.buzzerThread = null;
	}

}
