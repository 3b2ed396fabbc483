/*
 * Shows the soft keyboard for the answer screen's message input when that input gains focus, by
 * posting a keyboard runnable to the input view.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class AnswerFocusListener
 */
class AnswerFocusListener implements View.OnFocusChangeListener {
    final AnswerMessageActivity activity;

    AnswerFocusListener(AnswerMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        // post to display keyboard...
        if (hasFocus) {
            activity.messageInput.post(new ShowKeyboardRunnable(this));
        }
    }

}
