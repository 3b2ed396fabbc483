/*
 * Fragment that inflates the messaging layout and, once its activity exists, switches the
 * activity's action bar to tab navigation with an inbox tab and an outbox tab. Each tab listener
 * gets the fragment class to show and its name.
 */
package com.zenvolio.service.messaging.views;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;

public class MessagingTabs extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messaging, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// enable action bar tabs
		ActionBar actionBar = getActivity().getActionBar();
		// Without an action bar no tabs are created and only the inflated layout is shown.
		if (actionBar != null) {
			actionBar.setTitle(R.string.messagingServiceName);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			Tab tab = actionBar.newTab().setText(R.string.inbox).setTabListener(new MessagingTabListener(this, getActivity(), InboxFragment.class.getName(), InboxFragment.class));
			actionBar.addTab(tab);

			Tab tab2 = actionBar.newTab().setText(R.string.outbox).setTabListener(new MessagingTabListener(this, getActivity(), OutboxFragment.class.getName(), OutboxFragment.class));
			actionBar.addTab(tab2);

		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
