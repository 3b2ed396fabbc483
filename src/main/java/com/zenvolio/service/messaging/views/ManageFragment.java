/*
 * Screen for managing messaging: it inflates the manage layout, then, once the activity exists,
 * takes the messaging service from the application object and attaches confirm-first click
 * listeners to the clean-inbox and clean-outbox buttons. Those listeners read this fragment's
 * messagingService field only when the user presses yes, so the field must be set before any
 * button can be clicked.
 */
package com.zenvolio.service.messaging.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.ImageStateButton;

public class ManageFragment extends BaseFragment {

	MessagingService messagingService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messaging_manage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The application object must be an FWController, or this cast throws ClassCastException.
		FWController fw = (FWController) getActivity().getApplication();
        messagingService = fw.getMessagingService();
        
        ImageStateButton button = (ImageStateButton) getActivity().findViewById(R.id.buttonCleanInbox);
        button.setOnClickListener(new CleanInboxClickListener(this));
        
        button = (ImageStateButton) getActivity().findViewById(R.id.buttonCleanOutbox);
        button.setOnClickListener(new CleanOutboxClickListener(this));
        
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public int getTitleResId() {
		return R.string.labelManage;
	}

	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE + 1;
	}
	
}
