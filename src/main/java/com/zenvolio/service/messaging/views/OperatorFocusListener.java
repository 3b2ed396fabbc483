/*
 * When the operator message input gains focus, posts an OperatorShowKeyboardRunnable to that
 * input, so the keyboard request runs later on the UI thread rather than inside the focus
 * callback.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class OperatorFocusListener
 */
class OperatorFocusListener implements View.OnFocusChangeListener {
    final NewOperatorMessageActivity activity;

    OperatorFocusListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        // post to display keyboard...
        if (hasFocus) {
            activity.messageInput.post(new OperatorShowKeyboardRunnable(this));
        }
    }

}
