package com.zenvolio.service.util.properties;

import com.zenvolio.service.model.properties.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertyQueries {
	/**
	 * Find a property by its key
	 */
	public static Property findByKey(String key, List list) {
		// Returns the first match only; later properties with the same key are ignored. Every
		// element must be a non-null Property.
		if (key == null || list == null) {
			return null;
		} else {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Property property = (Property) iterator.next();
				if (key.equals(property.getKey())) {
					return property;
				}
			}
		}
		return null;
	}

	/**
	 * filter a list for all the properties that match given group string
	 */
	public static List filterByGroup(String groupname, List list) {
		// A null group name or list gives null, not an empty list, so callers must check before
		// iterating.
		if (groupname == null || list == null) {
			return null;
		} else {
			List result = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Property property = (Property) iterator.next();
				if (groupname.equals(property.getGroupName())) {
					result.add(property);
				}
			}
			return result;
		}
	}

	/**
	 * filter a list for all the properties that key to given prefix
	 */
	public static List filterByKeyPrefix(String prefix, List list) {
		if (prefix == null || list == null) {
			return null;
		} else {
			List result = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Property property = (Property) iterator.next();
				// Properties without a key are skipped rather than failing the prefix test.
				if (property.getKey() != null && property.getKey().startsWith(prefix)) {
					result.add(property);
				}
			}
			return result;
		}
	}

	/**
	 * filter a list for all the properties that group to given prefix
	 */
	public static List filterByGroupPrefix(String prefix, List list) {
		if (prefix == null || list == null) {
			return null;
		} else {
			List result = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Property property = (Property) iterator.next();
				if (property.getGroupName() != null && property.getGroupName().startsWith(prefix)) {
					result.add(property);
				}
			}
			return result;
		}
	}

	/**
	 * filter a list for all the properties and return the distinct sub group name that matches given prefix
	 */
	public static List listGroupNames(String prefix, List list) {
		if (prefix == null || list == null) {
			return null;
		} else {
			List result = new ArrayList();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Property property = (Property) iterator.next();
				// Collects whole group names, not the part after the prefix, in first-seen order;
				// prefix "a" over groups "ab", "ac", "ab" gives ["ab", "ac"].
				if (property.getGroupName() != null && property.getGroupName().startsWith(prefix)
						&& !result.contains(property.getGroupName())) {
					result.add(property.getGroupName());
				}
			}
			return result;
		}
	}

}
