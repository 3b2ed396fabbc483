/*
 * Runs on the UI thread when the one-minute fetch timer fires and replaces the waiting text with
 * an unable-to-fetch message.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.R;

class CanbusTimeoutUpdater implements Runnable
{
	final CanbusSettingsFragment fragment;
	
	CanbusTimeoutUpdater(CanbusSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		if(fragment.fetchingText != null)
		{
			fragment.fetchingText.setText(R.string.diagnosticsCanbusUnableToFetchData);
		}
	}
}
