/*
 * Orders Contact objects by first name with String.compareTo, case-sensitive; getContactsOfCompany
 * uses it to sort a company's contacts.
 */
package com.zenvolio.service.contact;

import com.zenvolio.service.model.Contact;

import java.util.Comparator;

class ContactFirstNameComparator implements Comparator {
	
	final ContactService service;
	
	ContactFirstNameComparator(ContactService s) {
		this.service=s;
	}

	@Override
	public int compare(Object lhs,Object rhs) {
		Contact c1=(Contact)lhs;
		Contact c2=(Contact)rhs;
		return c1.getFirstName().compareTo(c2.getFirstName());
	}

}
