/*
 * Handles the back button of the operator message screen by hiding the keyboard before running the
 * activity's normal back handling.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * class OperatorBackClickListener
 */
class OperatorBackClickListener implements View.OnClickListener {
    final NewOperatorMessageActivity activity;

    OperatorBackClickListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View view) {
       
        activity.hideKeyboard();
        activity.onBackPressed();
    }

}
