/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenvolio.service.navigation;

class NavigationMarker {
	
}
