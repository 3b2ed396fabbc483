/*
 * Lists every installed third-party app as a tappable icon and label inside a single container
 * view, and supplies the screen title. onActivityCreated asks the third-party service for
 * installed apps. It then inflates one item per app that has a resolvable launch activity and
 * wires it to a shared AppClickListener, which launches the package stored in the item's tag.
 */
package com.zenvolio.service.thirdparty.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.List;

public class ThirdPartyAppsFragment extends BaseFragment{

	private FWController controller;
	private ThirdPartyService appManager;
	/**
	 * Package-visible because AppClickListener uses it to build launch intents.
	 */
	PackageManager packageManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.thirdparty, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		controller = FWController.getInstance();
		packageManager = controller.getPackageManager();
		appManager = controller.getThirdPartyService();
		
		LayoutInflater inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup tpGroup = (ViewGroup) getView().findViewById(R.id.thirdparty_container);
		List<ApplicationInfo> apps = appManager.getInstalledApps();
		AppClickListener listener = new AppClickListener(this);
		// A null app list leaves the container empty.
		if (apps != null) {
			for (ApplicationInfo appInfo : apps) {
				// Apps without a launch intent, or whose intent resolves to no activity, are
				// skipped and get no item.
				Intent start = packageManager.getLaunchIntentForPackage(appInfo.packageName);
				if (start != null) {
					ResolveInfo resolveInfo = packageManager.resolveActivity(start, PackageManager.MATCH_DEFAULT_ONLY);
					if (resolveInfo != null) {
						LinearLayout tpApp = (LinearLayout) inflater.inflate(R.layout.thirdparty_item, null);
						// AppClickListener reads this tag to know which package to launch.
						tpApp.setTag(appInfo.packageName);
						tpApp.setOnClickListener(listener);
						ImageView tpIcon = (ImageView) tpApp.findViewWithTag("appIcon");
						tpIcon.setImageDrawable(resolveInfo.loadIcon(packageManager));
						TextView tpLabel = (TextView) tpApp.findViewWithTag("appText");
						tpLabel.setText(resolveInfo.loadLabel(packageManager));
						tpGroup.addView(tpApp);
					}
				}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public int getTitleResId() {
		return R.string.thirdpartyServiceName;
	}

	@Override
	public int getSubtitleResId() {
		// No subtitle is shown for this screen.
		return TITLE_EMPTY;
	}

}
