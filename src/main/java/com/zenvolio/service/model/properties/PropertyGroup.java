/*
 * Serializable pairing of a group name with a raw list of properties; the list is stored and
 * returned as given, not copied.
 */
package com.zenvolio.service.model.properties;

import java.io.Serializable;
import java.util.List;

public class PropertyGroup implements Serializable {

	private final String groupName;
	private final List properties;

	public PropertyGroup(String groupName, List properties) {
		this.groupName = groupName;
		this.properties = properties;
	}

	public String getGroupName() {
		return groupName;
	}

	public List getProperties() { return properties;
	}
}
