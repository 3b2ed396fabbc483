/*
 * Receives the ssid and password of a newly created WiFi Direct group, stores both on the
 * RemoteService and persists them under "wd_ssid" and "wd_pwd", logging the ssid while masking the
 * password.
 */
package com.zenvolio.service.remote;

import com.zenvolio.service.util.directshare.DirectShareListener;

class WifiDirectGroupListener implements DirectShareListener
{
	final RemoteService service;
	
	WifiDirectGroupListener(RemoteService service)
	{
		this.service = service;
	}
	
	@Override
	public void onGroupCreated(String ssid, String password)
	{
		service.wifiDirectSsid = ssid;
		service.wifiDirectPassword = password;
		
		RemoteService.LOG.debug("WiFi Direct group created => ssid: " + ssid + " ; pwd: ***");
		service.persistence.put("wd_ssid", ssid, false);
		service.persistence.put("wd_pwd", password, false);
	}
}
