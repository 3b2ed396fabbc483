/*
 * Lists the predefined messages from the messaging service; when one is clicked, its text is
 * written into the new-message fragment found by tag. Setup happens in onActivityCreated, which
 * fetches the service, the target fragment and the adapter and sets the header titles. The click
 * listener is attached only if the list view exists in the activity.
 */
package com.zenvolio.service.messaging.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.MessagingService;

/**
 * Fragment that presents the predefined messages to choose from.
 */ 
public class PredefinedMessagesFragment extends Fragment {
	
    private NewMessageFragment newMessageFragment;
	private MessagingService messagingService;
	private PredefinedMessageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messaging_predefined, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        messagingService = FWController.getInstance().getMessagingService();
    
        // Look up the new-message fragment which receives the chosen message text.
        newMessageFragment = (NewMessageFragment) 
            getFragmentManager().findFragmentByTag("fragmentNewMessage");
         
        adapter = new PredefinedMessageAdapter(this, getActivity(), messagingService.getPredefinedMessages());
        TextView serviceTitle = (TextView) getView().findViewById(R.id.serviceTitle);
        serviceTitle.setText(R.string.messagingServiceName);
        TextView serviceSubTitle = (TextView) getView().findViewById(R.id.serviceSubTitle);
        serviceSubTitle.setText(R.string.messagingPredefinedMessage);
        
		// The list is searched in the whole activity, not in this fragment's view. When it is
		// absent, super is still called but no adapter or click listener is set, so no click
		// reaches insertPredefinedMessage.
		ListView lvPredefinedMessages = (ListView) getActivity().findViewById(R.id.messagingPredefinedList);
        if (lvPredefinedMessages != null) {
            lvPredefinedMessages.setAdapter(adapter);
            lvPredefinedMessages.setClickable(true);
            lvPredefinedMessages.setOnItemClickListener(new PredefinedMessageClickListener(this));
        } else {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Insert the given predefined message.
	 * 
	 * @param messageText The message to insert
	 */
	final void insertPredefinedMessage(String messageText) {
	    // Uses the fragment captured in onActivityCreated, so this must run after that setup.
	    newMessageFragment.setMessageText(messageText);
	}
}
