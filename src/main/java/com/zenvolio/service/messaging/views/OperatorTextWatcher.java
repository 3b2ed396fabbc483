package com.zenvolio.service.messaging.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables or disables the send button of the new operator message screen whenever the entered
 * text changes.
 */
class OperatorTextWatcher implements TextWatcher {
    final NewOperatorMessageActivity activity;

    OperatorTextWatcher(NewOperatorMessageActivity activity) {
        this.activity = activity;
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
