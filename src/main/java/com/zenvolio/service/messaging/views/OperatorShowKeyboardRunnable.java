/*
 * Posted by OperatorFocusListener. When run, it asks the input method manager to show the soft
 * keyboard for the activity's message input, using the implicit show flag.
 */
package com.zenvolio.service.messaging.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * class OperatorShowKeyboardRunnable
 */
class OperatorShowKeyboardRunnable implements Runnable {
    final OperatorFocusListener listener;

    OperatorShowKeyboardRunnable(OperatorFocusListener listener) {
        this.listener = listener;
    }

    @Override
	public void run() {
        ((InputMethodManager) listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(listener.activity.messageInput, InputMethodManager.SHOW_IMPLICIT);
    }

}
