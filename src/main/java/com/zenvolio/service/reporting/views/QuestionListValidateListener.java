/*
 * Click listener that passes the clicked view to the list activity's handleValidate.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class QuestionListValidateListener implements View.OnClickListener {
    final QuestionListActivity activity;

    QuestionListValidateListener(QuestionListActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        activity.handleValidate(v);
    }
}
