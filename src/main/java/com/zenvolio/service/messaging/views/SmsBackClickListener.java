/*
 * Handles the back button of the SMS message screen by running the activity's normal back
 * handling.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class SmsBackClickListener
 */
class SmsBackClickListener implements View.OnClickListener {
    final NewSmsMessageActivity activity;

    SmsBackClickListener(NewSmsMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View view) {
        activity.onBackPressed();
    }

}
