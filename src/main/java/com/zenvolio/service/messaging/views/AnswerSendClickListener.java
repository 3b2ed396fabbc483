/*
 * Handles the send button on the reply screen. When the keyboard is open, a click only closes it;
 * otherwise the click closes the keyboard and sends the reply.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Listener for clicks on the 'send' button.
 */
class AnswerSendClickListener implements View.OnClickListener {
    final AnswerMessageActivity activity;

    AnswerSendClickListener(AnswerMessageActivity aActivity) {
        activity = aActivity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.keyboardVisible) {
            activity.hideKeyboard();
        } else {
            activity.hideKeyboard();
            activity.sendReply();
        }
    }
}
