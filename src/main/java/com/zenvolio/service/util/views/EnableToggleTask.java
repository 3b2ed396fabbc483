package com.zenvolio.service.util.views;

/**
 * Toggle the view's enabled state.
 *
 */
class EnableToggleTask implements Runnable {

    final KeyboardEditText editText;

    final boolean enable;

    EnableToggleTask(KeyboardEditText editText, boolean enable) {
        this.editText = editText;
        this.enable = enable;
    }

    /**
     * When set, remembers the enabled state and disables the view; otherwise re-enables it if it was enabled and shows the keyboard.
     */
    @Override
    public void run() {
        // enable actually carries the lock flag: true disables the field during movement.
        if (enable) {
            // Saving the prior state keeps a field disabled elsewhere from being re-enabled on
            // unlock.
            if (editText.isEnabled()) {
                editText.wasEnabled = true;
                editText.setEnabled(false);
            }
        } else {
            if (!editText.isEnabled() && editText.wasEnabled) {
                editText.setEnabled(true);
            }
            editText.wasEnabled = false;
            editText.showKeyboard();
        }
    }
}
