package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a delete click to MessageDetailFragment.confirmDelete, which asks first.
 */
class DeleteClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks to delete the
	 * current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	DeleteClickListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.confirmDelete(view);
	}
}
