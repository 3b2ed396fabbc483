/*
 * Click listener that passes the clicked view to the list activity's handleBack.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class QuestionListBackListener implements View.OnClickListener {

    final QuestionListActivity activity;

    QuestionListBackListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleBack(v);
    }
}
