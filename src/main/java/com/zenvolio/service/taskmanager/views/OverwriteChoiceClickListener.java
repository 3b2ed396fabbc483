/*
 * Marks the tapped row selected and passes that row's choice string from the adapter to the
 * warning activity's onChoiceSelected, which then finishes the activity.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;
import android.widget.AdapterView;

class OverwriteChoiceClickListener implements AdapterView.OnItemClickListener {
	final ActivtyOverwriteWarningActivity	activity;

	OverwriteChoiceClickListener(final ActivtyOverwriteWarningActivity activtyOverwriteWarningActivity) {
		this.activity = activtyOverwriteWarningActivity;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		view.setSelected(true);
		activity.onChoiceSelected(view, (String) parent.getItemAtPosition(position));
	}
}
