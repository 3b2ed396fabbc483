/*
 * Serializable holder for a company's id, name, e-mail and phone lists, address and coordinate,
 * set once in the constructor and exposed through getters. Equality and hash code depend on the id
 * alone. Two instances with the same id but different names or lists are therefore equal and fall
 * into the same hash bucket.
 */
package com.zenvolio.service.model;

import com.zenvolio.service.model.geo.Address;
import com.zenvolio.service.model.geo.Coordinate;

import java.io.Serializable;
import java.util.List;

public class Company implements Serializable {

	/**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 4592470351229112060L;

	private final String id;

	private final String name;

	private final List emails;

	private final List phoneNumbers;

	private final Address address;

	private final Coordinate location;

	public Company(String id, String name, List emails, List phoneNumbers,
			Address address, Coordinate location) {
		super();
		this.id = id;
		this.name = name;
		// The lists are stored as given, so later changes the caller makes to them show through
		// getEmailAddresses and getPhoneNumbers.
		this.emails = emails;
		this.phoneNumbers = phoneNumbers;
		this.address = address;
		this.location = location;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List getEmailAddresses() {
		return this.emails;
	}

	public List getPhoneNumbers() {
		return this.phoneNumbers;
	}

	public Address getAddress() {
		return this.address;
	}

	public Coordinate getLocation() {
		return this.location;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Company,
		// even when the ids match.
		if (getClass() != obj.getClass())
			return false;
		Company other = (Company) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
