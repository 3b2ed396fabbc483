package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a navigation click to MessageDetailFragment.navigate with the clicked view.
 */
class NavigationClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;

	/**
	 * Creates a new listener to listen for when the user clicks to navigate
	 * to the destination of the current message.
	 * 
	 * @param fragment
	 *            The message detail fragment.
	 */
	NavigationClickListener(final MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.navigate(view);
	}
}
