/*
 * Warns about an unknown driver ID after a 1.5 second delay by showing a warning dialog and
 * playing an alert sound. An interrupt only ends the delay early, and the warning still follows.
 */
package com.zenvolio.service.authentication;

import com.zenvolio.service.R;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.util.dialog.DialogLauncher;

class UnknownDriverWarningThread extends Thread {

	final AuthenticationService owner;

	UnknownDriverWarningThread(AuthenticationService owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			// ignore
		}

		DialogLauncher.showDialog(R.string.warning, R.string.authenticationUnknownDriverID, R.string.ok);
		SoundNotificationManager.getInstance().playSound(R.raw.alertoverspeed);
	}
}
