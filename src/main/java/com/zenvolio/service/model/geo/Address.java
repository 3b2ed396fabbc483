/*
 * Immutable serializable value holding a postal address as five strings set once in the
 * constructor and only read back through getters; nothing is validated, so any field may be null
 * or empty.
 */
package com.zenvolio.service.model.geo;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = 6214385212140801891L;

	private final String countryCode, city, postalCode, road, roadNumber;

	public Address(String countryCode, String city, String postalCode, String road, String roadNumber) {
		super();
		this.countryCode = countryCode;
		this.city = city;
		this.postalCode = postalCode;
		this.road = road;
		this.roadNumber = roadNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getRoad() {
		return road;
	}

	public String getRoadNumber() {
		return roadNumber;
	}
}
