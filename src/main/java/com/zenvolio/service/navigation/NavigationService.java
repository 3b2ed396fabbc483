package com.zenvolio.service.navigation;

import android.content.Context;

import com.zenvolio.service.navigation.impl.TomTomNavigation;

/**
 * Gives access to the navigation app of the terminal. The controller keeps one instance.
 */
public class NavigationService {

	private final Navigation navigation;

	public NavigationService(Context context) {
		this.navigation = new TomTomNavigation(context);
	}

	public Navigation getNavigation() {
		return navigation;
	}
}
