package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Handle clicks on the back button. Handled by hiding the keyboard and emulating a 'back' button press.
 */ 
class AnswerBackClickListener implements View.OnClickListener {
    final AnswerMessageActivity activity;

    AnswerBackClickListener(AnswerMessageActivity aActivity) {
        activity = aActivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        activity.onBackPressed();
    }
}
