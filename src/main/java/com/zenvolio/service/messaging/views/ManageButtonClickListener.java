package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for the click event on the Manage button.
 */
class ManageButtonClickListener implements View.OnClickListener {

    final MessagingMainFragment owner;
    
    ManageButtonClickListener(MessagingMainFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View button) {
        owner.openManage(button);
    }
}
