package com.zenvolio.service.util.views;

/**
 * Callbacks for views that control the soft keyboard.
 *
 */
public interface SoftKeyboardCallback extends BackNavigationHandler {

    /**
     * Request the keyboard to be displayed.
     */
    void showKeyboard();

    /**
     * Request the keyboard to be hidden.
     */
    void hideKeyboard();

    /**
     * Marks that the screen should be refreshed.
     */
    void refresh();

    /**
     * Returns true if the keyboard is currently displayed on the screen.
     *
     * @return Whether the keyboard is currently displayed on the screen.
     */
    boolean isKeyboardVisible();

    /**
     * Returns true if this view is considered to be in safe mode.
     *
     * @return true if this view is considered to be in safe mode.
     */
    boolean isSafeMode();

}
