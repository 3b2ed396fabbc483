package com.zenvolio.service.navigation;

import com.zenvolio.service.model.geo.Coordinate;

/**
 * A navigation app that the terminal can hand a destination to.
 */
public interface Navigation {

	/**
	 * Hands the destination to the navigation app.
	 * 
	 * @param destination the destination, in 1/100000 degree
	 * @return <code>true</code> when the route request was handed on, so the navigation app can be
	 *         shown; <code>false</code> when the navigation app cannot be reached
	 */
	boolean navigateTo(Coordinate destination);
}
