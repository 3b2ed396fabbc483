package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a click to MessageTypeSelectorFragment.onOperatorSelected, which sets message type 1.
 */
class OperatorMessageClickListener implements View.OnClickListener {
	final MessageTypeSelectorFragment fragment;

	/**
	 * Creates a new listener to listen for when the user selects an operator
	 * message.
	 * 
	 * @param fragment
	 *            The message type selector fragment.
	 */
	OperatorMessageClickListener(final MessageTypeSelectorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.onOperatorSelected(view);
	}
}
