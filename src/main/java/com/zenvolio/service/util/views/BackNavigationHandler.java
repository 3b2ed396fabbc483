package com.zenvolio.service.util.views;

/**
 * A part of a screen (usually a fragment) that handles the back navigation itself, for example to
 * step back through its own pages before the screen is left. The fragments register as
 * {@link SoftKeyboardCallback}, which extends this.
 */
public interface BackNavigationHandler {

	/**
	 * True when this handler can step back.
	 */
	boolean canStepBack();

	/**
	 * Steps one level back; returns true when the screen is to go back as well.
	 */
	boolean stepBack();
}
