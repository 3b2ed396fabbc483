/*
 * Reads the contact entries of a location's contacts element and adds one LocationContact per
 * entry to that Location.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.LocationContact;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationContactParser {

	/**
	 * Parsing the contacts element, which may contain an array of contact
	 * elements or a single contact element.
	 */
	public static void parseContacts(Location location, JSONObject element) {
		if (element != null && element != null) {
			// The contact key holds either one object or an array, so at most one of the two
			// lookups is non-null.
			parseContactList(location, element.optJSONObject(TaskManagementKeys.contactKey), element.optJSONArray(TaskManagementKeys.contactKey));
		}
	}

	private static void parseContactList(Location location, JSONObject contact, JSONArray contacts) {
		if (contacts != null) {
			for (int i = 0; i < contacts.length(); i++) {
				// Array elements that are not objects come back null from optJSONObject and are
				// skipped by addContact.
				addContact(location, contacts.optJSONObject(i));
			}
		}
		if (contact != null) {
			addContact(location, contact);
		}
	}

	private static void addContact(Location parentLocation, JSONObject contact) {
		if (contact != null) {
			LocationContact aContact = new LocationContact();
			// Each field uses optString, so an absent key leaves an empty string rather than null.
			aContact.setId(contact.optString(TaskManagementKeys.idKey));
			aContact.setOrganisation(contact.optString(TaskManagementKeys.organisationKey));
			aContact.setName(contact.optString(TaskManagementKeys.nameKey));
			aContact.setPhoneNumber(contact.optString(TaskManagementKeys.phoneKey));
			parentLocation.addContact(aContact);
		}
	}
	

}
