package com.zenvolio.service.messaging.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener which is called when a predefined message is selected from the list.
 */
class PredefinedMessageClickListener implements AdapterView.OnItemClickListener {
    final PredefinedMessagesFragment fragment;
    
    PredefinedMessageClickListener(PredefinedMessagesFragment owner) {
        fragment = owner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String message = (String) parent.getItemAtPosition(position);
        fragment.insertPredefinedMessage(message);
    }
}
