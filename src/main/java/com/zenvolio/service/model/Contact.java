package com.zenvolio.service.model;

import com.zenvolio.service.model.geo.Address;
import com.zenvolio.service.model.geo.Coordinate;

import java.io.Serializable;
import java.util.List;

/**
 * A person of the contact list, or a company shown as a contact (isCompany).
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = -1961432950541585530L;

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String userName;
	private final String language;
	private final List phoneNumbers;
	private final Company company;
	private final List emailAddresses;
	private final Coordinate location;
	private final Address address;
	private boolean isCompany;

	public Contact(String id, String firstName, String lastName, String userName, String language, List phoneNumbers,
			Company company, List emailAddresses, Coordinate location, Address address) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userName = userName;
		this.language = language;
		this.phoneNumbers = phoneNumbers;
		this.company = company;
		this.emailAddresses = emailAddresses;
		this.location = location;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUserName() {
		return userName;
	}

	public List getPhoneNumbers() {
		return phoneNumbers;
	}

	public Company getCompany() {
		return company;
	}

	public List getEmailAddresses() {
		return emailAddresses;
	}

	public Coordinate getLocation() {
		return location;
	}

	public boolean isCompany() {
		return isCompany;
	}

	public void setCompany(boolean isCompany) {
		this.isCompany = isCompany;
	}

	@Override
	public String toString() {
		return "Contact [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + ", userName=" + userName
				+ ", language=" + language + ", company=" + company + ", isCompany=" + isCompany + "]";
	}
}
