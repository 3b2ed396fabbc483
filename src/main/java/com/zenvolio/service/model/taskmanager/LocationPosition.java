package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.model.geo.Coordinate;

import java.io.Serializable;

/**
 * Where a location is: its coordinate and its postal address.
 */
public class LocationPosition implements Serializable {

	private static final long serialVersionUID = 2291437011634117264L;

	private Coordinate coordinate;
	private String street;
	private String number;
	private String zipCode;
	private String city;
	private String country;

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * The address in one text, "street number, zip city, country", leaving out the empty parts.
	 */
	public String toAddress() {
		StringBuilder address = new StringBuilder();
		append(address, join(street, number, " "), "");
		append(address, join(zipCode, city, " "), ", ");
		append(address, country, ", ");
		return address.toString();
	}

	private static String join(String first, String second, String separator) {
		if (first == null || first.length() == 0)
			return second;
		if (second == null || second.length() == 0)
			return first;
		return first + separator + second;
	}

	private static void append(StringBuilder address, String part, String separator) {
		if (part != null && part.length() > 0) {
			if (address.length() > 0)
				address.append(separator);
			address.append(part);
		}
	}

	public String toString() {
		return "LocationPosition [coordinate=" + coordinate + ", address=" + toAddress() + "]";
	}
}
