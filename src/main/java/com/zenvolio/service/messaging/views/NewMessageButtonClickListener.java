package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for the click event on the New Message button.
 */
class NewMessageButtonClickListener implements View.OnClickListener {

    final MessagingFragment2 owner;
    
    NewMessageButtonClickListener(MessagingFragment2 aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View button) {
        owner.openNewMessage(button);
    }
}
