package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for the click event on the Inbox button.
 */
class InboxButtonClickListener implements View.OnClickListener {

    final MessagingMainFragment owner;
    
    InboxButtonClickListener(MessagingMainFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View button) {
        owner.openInbox(button);
    }
}
