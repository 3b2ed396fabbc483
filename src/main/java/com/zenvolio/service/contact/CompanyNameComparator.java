/*
 * Orders Company objects by name with String.compareTo, so the order is case-sensitive and follows
 * character codes.
 */
package com.zenvolio.service.contact;

import com.zenvolio.service.model.Company;

import java.util.Comparator;

class CompanyNameComparator implements Comparator {

	final ContactService service;
	
	CompanyNameComparator(ContactService s) {
		this.service=s;
	}

	@Override
	public int compare(Object lhs,Object rhs) {
		Company c1=(Company)lhs;
		Company c2=(Company)rhs;
		return c1.getName().compareTo(c2.getName());
	}

}
