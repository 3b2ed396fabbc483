package com.zenvolio.service.http.client;

/**
 * A response of {@link HttpClient} whose content was read entirely and decoded to text.
 */
public class HttpTextResponse {

	private final StatusLine statusLine;

	private final Header[] headers;

	private final String content;

	public HttpTextResponse(int statusCode, String reasonPhrase) {
		this(new StatusLine("", statusCode, reasonPhrase), new Header[0], "");
	}

	public HttpTextResponse(StatusLine statusLine, Header[] headers, String content) {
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

	public String getContent() {
		return content;
	}
}
