package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards a click to AnswerMessageActivity.onAnswerClicked. The clicked view is not passed on.
 */
class AnswerMessageClickListener implements View.OnClickListener {
    final AnswerMessageActivity answerActivity;

    /**
     * Creates a new listener to listen for when the user clicks to answer the
     * current message.
     * 
     * @param answerActivity
     *            The answer activity.
     */
    AnswerMessageClickListener(final AnswerMessageActivity answerActivity) {
        this.answerActivity = answerActivity;
    }

    @Override
    public void onClick(final View view) {
        answerActivity.openCapture();
    }

}
