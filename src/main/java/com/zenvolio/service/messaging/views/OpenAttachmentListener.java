package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Opens the attachment whose reference id is the clicked view's tag.
 */
class OpenAttachmentListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks to open an
	 * attachment of the current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	OpenAttachmentListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.openAttachment(view);
	}
}
