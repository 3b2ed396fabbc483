package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for the click event on the New Message button.
 */
class NewMessageButtonClickListener implements View.OnClickListener {

    final MessagingMainFragment owner;
    
    NewMessageButtonClickListener(MessagingMainFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View button) {
        owner.openNewMessage(button);
    }
}
