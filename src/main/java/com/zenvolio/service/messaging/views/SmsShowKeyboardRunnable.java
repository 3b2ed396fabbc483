/*
 * Posted by SmsFocusListener. When run, it asks the input method manager to show the soft keyboard
 * for the activity's SMS text field, using the implicit show flag.
 */
package com.zenvolio.service.messaging.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * class SmsShowKeyboardRunnable
 */
class SmsShowKeyboardRunnable implements Runnable {
    final SmsFocusListener listener;

    SmsShowKeyboardRunnable(SmsFocusListener listener) {
        this.listener = listener;
    }

    @Override
	public void run() {
        ((InputMethodManager) listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(listener.activity.messageText, InputMethodManager.SHOW_IMPLICIT);
    }

}
