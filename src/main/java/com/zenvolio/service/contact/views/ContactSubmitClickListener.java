/*
 * Forwards a click on the submit button to the contact list fragment, which hands its selected
 * contacts to the activity.
 */
package com.zenvolio.service.contact.views;

import android.view.View;

class ContactSubmitClickListener implements View.OnClickListener {
	
	/**
	 * The fragment that will receive the click.
	 */
	final ContactListFragment fragment;
	
	ContactSubmitClickListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		
		fragment.submitSelection(view);
	}
}
