/*
 * Handles the yes button of the outbox-cleaning dialog by having the owning fragment's messaging
 * service clear outgoing messages; the dialog and button arguments are ignored.
 */
package com.zenvolio.service.messaging.views;

import android.content.DialogInterface;

class CleanOutboxConfirmListener implements DialogInterface.OnClickListener {
	
	final CleanOutboxClickListener parent;

	CleanOutboxConfirmListener(CleanOutboxClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.fragment.messagingService.clearOutgoingMessages();
	}
	
}
