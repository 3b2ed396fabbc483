/*
 * Click listener that passes the clicked view to the capture activity's handleValidate.
 */
package com.zenvolio.service.reporting.views;

import android.view.View;

class QuestionCaptureClickListener implements View.OnClickListener {
	final QuestionCaptureActivity activity;

	QuestionCaptureClickListener(QuestionCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleValidate(v);
	}
}
