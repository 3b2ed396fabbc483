package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * The action button opens the attachment, the same as tapping its description.
 */
class AttachmentActionListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks the action
	 * button of an attachment of the current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	AttachmentActionListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.openAttachment(view);
	}
}
