/*
 * Opens the app behind a tapped grid cell.
 */
package com.zenvolio.service.thirdparty.views;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.thirdparty.activity.WebViewActivity;

class GridItemClickListener implements AdapterView.OnItemClickListener {
	
	final AppGridFragment fragment;
	
	GridItemClickListener(AppGridFragment fragment) {
		this.fragment = fragment;
	}
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			ApplicationInfo clickedApp = (ApplicationInfo)parent.getItemAtPosition(position);
			// Web-link entries carry their URL in dataDir, as ThirdPartyPagerFragment sets it, and
			// are opened in WebViewActivity. Every other entry is started through its package's
			// launch intent.
			if ("com.zenvolio.weburl".equals(clickedApp.packageName)) {
				Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewActivity.class);
				intent.putExtra(WebViewActivity.urlExtra, clickedApp.dataDir);
				fragment.startActivity(intent);
			} else {
				fragment.startActivity(fragment.packageManager.getLaunchIntentForPackage(clickedApp.packageName));
			}
		}

}
