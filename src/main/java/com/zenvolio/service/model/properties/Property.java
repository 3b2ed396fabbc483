/*
 * Serializable record tying a key and its text value to a PropertyType and the name of its group;
 * all four fields are set once in the constructor, and toString prints them for logs.
 */
package com.zenvolio.service.model.properties;

import java.io.Serializable;

public class Property implements Serializable {

	private final String key;
	private final PropertyType type;
	private final String value;
	private final String groupName;

	public Property(String key, final PropertyType type, String value, String groupName) {
		this.key = key;
		this.type = type;
		this.value = value;
		this.groupName = groupName;
	}

	public String getKey() {
		return key;
	}

	public PropertyType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getGroupName() { return groupName; }

	@Override
	public String toString() {
		return "Property{" +
				"key='" + key + '\'' +
				", type=" + type +
				", value='" + value + '\'' +
				", groupName='" + groupName + '\'' +
				'}';
	}

}
