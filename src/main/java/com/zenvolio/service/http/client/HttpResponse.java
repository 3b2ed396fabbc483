package com.zenvolio.service.http.client;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response of {@link HttpClient} whose content is the stream of the connection, positioned at
 * the first byte after the header. A response that the client built itself (codes 404 and 999)
 * has no stream.
 */
public class HttpResponse {

	private final StatusLine statusLine;

	private final Header[] headers;

	private InputStream content;

	public HttpResponse(int statusCode, String reasonPhrase) {
		this(new StatusLine("", statusCode, reasonPhrase), new Header[0], null);
	}

	public HttpResponse(StatusLine statusLine, Header[] headers, InputStream content) {
		this.statusLine = statusLine;
		this.headers = headers != null ? headers : new Header[0];
		this.content = content;
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}

	public int getStatusCode() {
		return statusLine.getStatusCode();
	}

	public Header[] getHeaders() {
		return headers;
	}

	/**
	 * Returns the value of the first header of that name (case-insensitive), or null.
	 */
	public String getHeader(String name) {
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName() != null && headers[i].getName().equalsIgnoreCase(name)) {
				return headers[i].getValue();
			}
		}
		return null;
	}

	public InputStream getContent() {
		return content;
	}

	public InputStream getInputStream() {
		return content;
	}

	/**
	 * Closes the content stream.
	 */
	public void release() {
		if (content != null) {
			try {
				content.close();
			} catch (IOException e) {
				// the connection is being dropped anyway
			}
			content = null;
		}
	}
}
