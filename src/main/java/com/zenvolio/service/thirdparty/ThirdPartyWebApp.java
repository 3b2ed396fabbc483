package com.zenvolio.service.thirdparty;

/**
 * A web page offered beside the third party apps, built from a WEBURL_ property group.
 */
public class ThirdPartyWebApp {

	private final String label;
	private final String url;

	public ThirdPartyWebApp(String label, String url) {
		this.label = label;
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}
}
