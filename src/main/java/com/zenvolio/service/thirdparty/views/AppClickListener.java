/*
 * Launches the app whose package name is stored as the clicked view's tag, using the launch intent
 * from the fragment's package manager.
 */
package com.zenvolio.service.thirdparty.views;

import android.view.View;

class AppClickListener implements View.OnClickListener {
	final ThirdPartyAppsFragment fragment;
	
	AppClickListener(ThirdPartyAppsFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		String packageName = (String)v.getTag();
		fragment.startActivity(fragment.packageManager.getLaunchIntentForPackage(packageName));
	}
}
