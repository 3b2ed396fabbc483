package com.zenvolio.service.http.client;

/**
 * One header line of a request or response: "name: value".
 */
public class Header {

	private final String name;

	private final String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getHeaderLine() {
		return name + ": " + value;
	}
}
