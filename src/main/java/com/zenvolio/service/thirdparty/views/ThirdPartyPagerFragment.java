/*
 * Shows installed third-party apps and configured web links together in a paged grid. Each web app
 * becomes an ApplicationInfo with the com.zenvolio.weburl package, its label in name and its URL
 * in dataDir, and is appended to the installed-app list. Building the pages is left to a
 * PagerLayoutListener, because the page size depends on the pager's measured size.
 */
package com.zenvolio.service.thirdparty.views;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.thirdparty.ThirdPartyWebApp;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.List;

public class ThirdPartyPagerFragment extends BaseFragment {
	
	private FWController controller;
	private ThirdPartyService appManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.thirdparty_paged, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		controller = FWController.getInstance();
		appManager = controller.getThirdPartyService();
		final List apps = appManager.getInstalledApps();
		List<ThirdPartyWebApp> webApps = appManager.getWebApps();
		if (webApps != null && !webApps.isEmpty()) {
			for (ThirdPartyWebApp app : webApps) {
				ApplicationInfo wa = new ApplicationInfo();
				// Marker package name that AppGridAdapter and GridItemClickListener test to treat
				// the entry as a web link.
				wa.packageName = "com.zenvolio.weburl";
				wa.name = app.getLabel();
				//Hack: dataDir carries the URL to open
				wa.dataDir = app.getUrl();
				// Web links are added to the same list after the installed apps, so they appear
				// after them in the pager.
				apps.add(wa);
			}
		}
		final ViewPager pager = (ViewPager)getActivity().findViewById(R.id.pager);
		// Pages cannot be sized until the pager is measured, so adapter creation waits for the
		// first global layout.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this, pager, apps)); 

		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public int getTitleResId() {
		return R.string.thirdpartyServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return TITLE_EMPTY;
	}

}
