package com.zenvolio.service.messaging.views;

import java.util.List;

/**
 * Updater for the Inbox, posted to the UI thread to update the view. 
 */
class InboxListUpdater implements Runnable  {
    final InboxFragment owner;
    final List messages;
    
    /**
     * Create a new updater. The view and the list of messages to show is provided to create this
     * updater.
     * 
     * @param aOwner The view to update
     * @param aMessages The list of messages to use in the update
     */
    InboxListUpdater(InboxFragment aOwner, List aMessages) {
        owner = aOwner;
        messages = aMessages;
    }
            
    @Override
    public void run() {
        owner.adapter.setItems(messages);
        owner.updateTitle();
    }
}
