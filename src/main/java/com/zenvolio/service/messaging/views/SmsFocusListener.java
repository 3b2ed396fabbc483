/*
 * When the SMS text field gains focus, posts an SmsShowKeyboardRunnable to that field, so the
 * keyboard is requested later on the UI thread.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class SmsFocusListener
 */
class SmsFocusListener implements View.OnFocusChangeListener {
    final NewSmsMessageActivity activity;

    SmsFocusListener(NewSmsMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        // post to display keyboard...
        if (hasFocus) {
            activity.messageText.post(new SmsShowKeyboardRunnable(this));
        }
    }

}
