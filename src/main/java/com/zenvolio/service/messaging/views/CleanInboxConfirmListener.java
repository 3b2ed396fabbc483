/*
 * Handles the yes button of the inbox-cleaning dialog by having the owning fragment's messaging
 * service clear incoming messages; the dialog and button arguments are ignored.
 */
package com.zenvolio.service.messaging.views;

import android.content.DialogInterface;

class CleanInboxConfirmListener implements DialogInterface.OnClickListener {
	
	final CleanInboxClickListener parent;

	CleanInboxConfirmListener(CleanInboxClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.fragment.messagingService.clearIncomingMessages();
	}
	
}
