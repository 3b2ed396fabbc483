package com.zenvolio.service.messaging.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.zenvolio.service.R;

/**
 * Attaches and detaches the fragment that belongs to one messaging tab.
 */
public class MessagingTabListener implements ActionBar.TabListener {

	final MessagingTabs tabs;
	private final Activity activity;
	private final String tag;
	private final Class fragmentClass;
	private Fragment tabFragment;

	public MessagingTabListener(MessagingTabs tabs, final Activity hostActivity, final String tag, final Class fragmentClass) {
		this.tabs = tabs;
		this.activity = hostActivity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {

		// The first selection creates the fragment and replaces the container's content with it.
		// After that, a kept reference, or the fragment found by its tag, is reattached instead.
		if (tabFragment == null) {
			tabFragment = activity.getFragmentManager().findFragmentByTag(tag);
		}
		if (tabFragment == null) {
			tabFragment = Fragment.instantiate(activity, fragmentClass.getName());
			ft.replace(R.id.messaging_container, tabFragment, tag);
		} else {
			ft.attach(tabFragment);
		}

	}

	@Override
	public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		Fragment preferenceFragment = tabFragment;

		if (preferenceFragment != null) {
			ft.detach(preferenceFragment);
			// Dropping the reference means the next selection looks the fragment up by its tag.
			tabFragment = null;
		}
	}

	@Override
	public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
	}
}
