package com.zenvolio.service.model.taskmanager;

import java.io.Serializable;

/**
 * A contact person of a location.
 */
public class LocationContact implements Serializable {

	private static final long serialVersionUID = -6064203380944437290L;

	private String id;
	private String name;
	private String organisation;
	private String phoneNumber;

	public LocationContact() {
	}

	public LocationContact(LocationContact contact) {
		this.id = contact.id;
		this.name = contact.name;
		this.organisation = contact.organisation;
		this.phoneNumber = contact.phoneNumber;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String toString() {
		return "LocationContact [id=" + id + ", name=" + name + ", organisation=" + organisation + ", phoneNumber=" + phoneNumber + "]";
	}
}
