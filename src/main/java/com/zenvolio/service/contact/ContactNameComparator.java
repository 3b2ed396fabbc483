package com.zenvolio.service.contact;

import com.zenvolio.service.model.Contact;

import java.util.Comparator;

/**
 * Used to compare two contacts on first name.
 *   
 */
class ContactNameComparator implements Comparator {

	/**
	 * The contact service that owns this comparator.
	 * 
	 */
	final ContactService contactStore;
	
	/**
	 * 
	 * @param contactStore the contactStore.
	 */
	ContactNameComparator(ContactService contactStore) {
		this.contactStore = contactStore;
	}

	
	/**
	 * Case-sensitive ordering by first name via String.compareTo; both arguments must be Contacts
	 * with a non-null first name.
	 */
	@Override
	public int compare(Object object1, Object object2) {
		Contact alphabet1 = (Contact)object1;
		Contact alphabet2 = (Contact)object2;
		return (alphabet1.getFirstName().compareTo(alphabet2.getFirstName()));
	}
	
}
