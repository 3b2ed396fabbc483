package com.zenvolio.service.util.views;

/**
 * Brings up the keyboard of the edit text.
 *
 */
class ShowKeyboardTask implements Runnable {

    final KeyboardEditText editText;

    ShowKeyboardTask(KeyboardEditText editText) {
        this.editText = editText;
    }

    /**
     * Shows the keyboard.
     */
    @Override
    public void run() {
        // Runs after post(), on the UI thread, once the view is attached.
        editText.showKeyboard();
    }
}
