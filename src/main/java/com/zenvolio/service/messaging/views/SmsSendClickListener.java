/*
 * Handles the send button of the SMS screen. It turns the recipients collected in the shared
 * OutgoingMessageQueue into an outgoing type 0 message and adds it to the messaging service. With
 * no recipients, it only shows a dialog. After sending, it clears the queue's recipients and
 * finishes the activity.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.view.View;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.OutgoingMessageQueue;
import com.zenvolio.service.messaging.Recipient;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * class SmsSendClickListener
 */
class SmsSendClickListener implements View.OnClickListener {
    final NewSmsMessageActivity activity;
    /**
     * Set after the first send; later clicks return at once, so a double tap cannot add the same
     * message twice.
     */
    private boolean sent;
    
    SmsSendClickListener(NewSmsMessageActivity activity) {
        this.activity = activity;
    }

	public void onClick(View v) {  
	    if (sent)
	    {
	        return; // avoid multiple sends...
	    }
	    
	    List<Recipient> to = OutgoingMessageQueue.getInstance().getRecipients();
        if (to.isEmpty())
        {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(R.string.messagingNoAddresseesSelected);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
        else
        {   
            List<String> adresses = new ArrayList<String>(to.size());
            for(int i = 0; i < to.size(); i++)
            {
                // Each recipient's value is cast to String and used as an address.
                adresses.add((String) to.get(i).getValue());
            }
            
            String message = activity.messageText.getText().toString();
            
            FWController controller = (FWController) activity.getApplication();
            List<User> users = controller.getAuthenticationService().getLoggedInUsers();
            // The sender id stays the empty string when no user is logged in; otherwise it is the
            // first logged-in user's id.
            String senderId = "";
            if(users != null && users.size() != 0) {
                senderId = users.get(0).getId();
            }
            
            // The message gets a new type 0 id, null as the second argument, type 0, the
            // addresses, the typed text, the sender id and the current clock time.
            OutgoingMessage outgoingMessage = new OutgoingMessage(activity.messagingService.createMessageId(0), null, 0, adresses, message, senderId, Clock.now());
            activity.messagingService.addOutgoingMessage(outgoingMessage);
            sent = true;
            OutgoingMessageQueue.getInstance().clearRecipients();
            activity.finish();
        }
	}

}
