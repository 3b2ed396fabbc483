/*
 * Takes the tapped row's string value from the activity's adapter and passes it, with its
 * position, to the activity's onValueSelected.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;
import android.widget.AdapterView;

class QuestionGetListItemClickListener implements AdapterView.OnItemClickListener {
	final QuestionGetListActivity activity;

	QuestionGetListItemClickListener(QuestionGetListActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onValueSelected((String) activity.adapter.getItem(position), position);
	}
}
