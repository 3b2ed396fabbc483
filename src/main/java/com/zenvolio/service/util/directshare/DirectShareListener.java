package com.zenvolio.service.util.directshare;

/**
 * Told the network name and pass phrase of the Wi-Fi Direct group once it exists.
 */
public interface DirectShareListener {

	void onGroupCreated(String ssid, String password);
}
