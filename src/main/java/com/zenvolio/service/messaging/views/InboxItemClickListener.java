package com.zenvolio.service.messaging.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.messaging.IncomingMessage;

/**
 * Listener which is called when an item in the Inbox is clicked. It will load the message details.
 */
class InboxItemClickListener implements AdapterView.OnItemClickListener {
    final InboxFragment owner;
    
    /**
     * Create a new listener. The fragment from which the list is shown is passed along.
     * 
     * @param aOwner The fragment that shows the list
     */
    InboxItemClickListener(InboxFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        IncomingMessage message = (IncomingMessage) parent.getItemAtPosition(position);
        owner.selectedMessage = message;
        owner.showDetail(message);
        parent.setSelection(position);
        view.setSelected(true);
    }
}
