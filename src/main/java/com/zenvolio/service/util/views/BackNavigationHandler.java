package com.zenvolio.service.util.views;

/**
 * A part of a screen (usually a fragment) that handles the back navigation itself, for example to
 * step back through its own pages before the screen is left.
 */
public interface BackNavigationHandler {

	/**
	 * True when a back press would be handled by this handler.
	 */
	boolean canNavigateBack();

	/**
	 * Handles a back press; returns true when it was handled.
	 */
	boolean navigateBack();
}
