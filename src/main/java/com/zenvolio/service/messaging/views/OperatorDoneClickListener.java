/*
 * Handles the done button of the operator message screen. A press while the keyboard is shown only
 * hides it. A press with the keyboard hidden also sends the message.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class OperatorDoneClickListener
 */
class OperatorDoneClickListener implements View.OnClickListener {
    final NewOperatorMessageActivity activity;

    OperatorDoneClickListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View view) {

        if (activity.keyboardVisible)
        {
            activity.hideKeyboard(); // only hide the keyboard while it is shown
        }
        else
        {
            activity.hideKeyboard();
            activity.sendMessage();
        }
    }

}
