package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Keeps the attachment whose reference id is the clicked view's tag.
 */
class KeepAttachmentListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks to keep an
	 * attachment of the current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	KeepAttachmentListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.keepAttachment(view);
	}
}
