/*
 * Pairs a display name with an opaque value; both fields are final and set only in the
 * constructor.
 */
package com.zenvolio.service.messaging;

public class Recipient {
	private final String name;
	private final Object value;

	public Recipient(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
