package com.zenvolio.service.messaging.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables or disables the send button of the reply screen whenever the entered text changes.
 */
class AnswerTextWatcher implements TextWatcher {
    final AnswerMessageActivity activity;

    AnswerTextWatcher(AnswerMessageActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSendButton();
    }
}
