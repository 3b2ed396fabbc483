/*
 * Sends clicks on the loop screen's validate button to handleValidate, which exits the loop and
 * closes the screen.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class LoopValidateListener implements View.OnClickListener {
	final QuestionLoopActivity activity;

	LoopValidateListener(QuestionLoopActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(View v) {
		activity.handleValidate(v);
	}
}
