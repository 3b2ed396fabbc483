/*
 * Negative-button handler for the loop removal confirmation dialog; it only cancels the dialog and
 * leaves the entries untouched.
 */
package com.zenvolio.service.reporting.views;

import android.content.DialogInterface;

class LoopCancelListener implements DialogInterface.OnClickListener {
	final QuestionLoopActivity activity;

	LoopCancelListener(QuestionLoopActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
