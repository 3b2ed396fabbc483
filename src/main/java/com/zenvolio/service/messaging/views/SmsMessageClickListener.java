package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a click to MessageTypeSelectorFragment.onSmsSelected, which sets message type 0.
 */
class SmsMessageClickListener implements View.OnClickListener {
	final MessageTypeSelectorFragment fragment;

	/**
	 * Creates a new listener to listen for when the user selects an SMS
	 * message.
	 * 
	 * @param fragment
	 *            The message type selector fragment.
	 */
	SmsMessageClickListener(final MessageTypeSelectorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.onSmsSelected(view);
	}
}
