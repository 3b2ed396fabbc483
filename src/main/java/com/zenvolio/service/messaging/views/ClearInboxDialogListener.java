package com.zenvolio.service.messaging.views;

import android.content.DialogInterface;

/**
 * Listener called when the user confirms the clearing of the Inbox.
 */
class ClearInboxDialogListener implements DialogInterface.OnClickListener {
    final InboxFragment owner;
    
    /**
     * Create a new listener. The view which opened the confirmation dialog is provided to this
     * constructor.
     * 
     * @param aOwner The view which opened the dialog
     */
    ClearInboxDialogListener(InboxFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.messageController.clearIncomingMessages();
    }
}
