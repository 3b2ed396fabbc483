/*
 * Click listener that passes the clicked view to the list activity's handleCancel.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class QuestionListCancelListener implements View.OnClickListener {
    final QuestionListActivity activity;

    QuestionListCancelListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleCancel(v);
    }
}
