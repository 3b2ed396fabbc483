package com.zenvolio.service.http.client;

/**
 * The status line of a response: protocol version, status code and reason phrase.
 */
public class StatusLine {

	private final String protocolVersion;

	private final int statusCode;

	private final String reasonPhrase;

	public StatusLine(String protocolVersion, int statusCode, String reasonPhrase) {
		this.protocolVersion = protocolVersion;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}
}
