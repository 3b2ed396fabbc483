/*
 * Handles the click on the operator screen's send button; instead of sending directly, it calls
 * the activity's openCapture.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class OperatorSendClickListener
 */
class OperatorSendClickListener implements View.OnClickListener {
    final NewOperatorMessageActivity activity;

    OperatorSendClickListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View view) {
        activity.openCapture();
    }

}
