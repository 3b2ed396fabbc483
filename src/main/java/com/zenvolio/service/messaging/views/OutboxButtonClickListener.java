package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for the click event on the Outbox button.
 */
class OutboxButtonClickListener implements View.OnClickListener {

    final MessagingMainFragment owner;
    
    OutboxButtonClickListener(MessagingMainFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View button) {
        owner.openOutbox(button);
    }
}
