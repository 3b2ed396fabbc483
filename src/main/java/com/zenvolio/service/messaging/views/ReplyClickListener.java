package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a reply click to MessageDetailFragment.startReply with the clicked view.
 */
class ReplyClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks to answer the
	 * current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	ReplyClickListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.startReply(view);
	}
}
