/*
 * Sends a tap on a loop list row to the loop activity, which opens that entry for editing using
 * the row position as the loop index.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;
import android.widget.AdapterView;

class LoopItemClickListener implements AdapterView.OnItemClickListener {
	final QuestionLoopActivity activity;

	LoopItemClickListener(QuestionLoopActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.editEntry(position);
	}
}
