package com.zenvolio.service.contact.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.Contact;

import java.util.List;

/**
 * Toggles a contact on tap and keeps the ListView checked state in step with the fragment's
 * selection set.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * The contact list fragment that will receive the click.
	 */
	final ContactListFragment fragment;
	
	/**
	 * The contact list.
	 */
	final List contacts;
	
	ContactItemClickListener(ContactListFragment fragment, List contacts) {
		this.fragment = fragment;
		this.contacts = contacts;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		// Get the item in the listview.
		final Contact contact = (Contact) parent.getItemAtPosition(position);
		boolean selected = fragment.toggleContact(contact);

		// Highlight the selected item.
		view.setSelected(selected);
		// The position is taken from the adapter, which holds the same list the click came from.
		fragment.listView.setItemChecked(fragment.adapter.getPosition(contact), selected);
		
		// Update icons
		fragment.adapter.setItems(contacts);
	}
}
