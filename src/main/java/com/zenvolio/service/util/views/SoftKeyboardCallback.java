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

}
