/*
 * Looks up the tapped row's Question by position in the activity's list adapter and hands it to
 * selectQuestion, so list positions must match adapter positions.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.reporting.Question;

class QuestionListItemClickListener implements AdapterView.OnItemClickListener {
    final QuestionListActivity activity;

    QuestionListItemClickListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectQuestion((Question) activity.listAdapter.getItem(position));
    }
}
