/*
 * Offers a choice between an operator message and an SMS and passes the chosen type to the
 * NewMessageFragment registered under the tag "fragmentNewMessage". onActivityCreated looks that
 * fragment up and wires both buttons. A click then calls setMessageType with 1 for operator or 0
 * for SMS.
 */
package com.zenvolio.service.messaging.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ImageStateButton;

public class MessageTypeSelectorFragment extends Fragment {

	private NewMessageFragment newMessageFragment;

	public MessageTypeSelectorFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messaging_type_selector, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Looked up once here. The selection methods use this reference, so the new-message
		// fragment has to be added under this tag by the time this runs.
		newMessageFragment = (NewMessageFragment) getFragmentManager().findFragmentByTag("fragmentNewMessage");

		((TextView) getView().findViewById(R.id.serviceTitle)).setText(R.string.messagingServiceName);
		((TextView) getView().findViewById(R.id.serviceSubTitle)).setText(R.string.messagingOptions);

		// Both buttons are searched for in the whole activity rather than this fragment's view. If
		// a button is not found, it is skipped and gets no listener.
		ImageStateButton operatorButton = (ImageStateButton) getActivity().findViewById(R.id.operatorMessage);
		if (operatorButton != null) {
			operatorButton.setOnClickListener(new OperatorMessageClickListener(this));
		}

		ImageStateButton smsButton = (ImageStateButton) getActivity().findViewById(R.id.smsMessage);
		if (smsButton != null) {
			smsButton.setOnClickListener(new SmsMessageClickListener(this));
		}
		super.onActivityCreated(savedInstanceState);
	}

	// message type 1 is an operator message
	final void onOperatorSelected(View v) {
		newMessageFragment.setMessageType(1);
	}

	// message type 0 is an SMS message
	final void onSmsSelected(View v) {
		newMessageFragment.setMessageType(0);
	}

}
