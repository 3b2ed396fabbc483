/*
 * Opens a themed yes/no dialog asking the user to confirm cleaning the outbox. Only the yes button
 * acts, through CleanOutboxConfirmListener, which reaches the messaging service through this
 * listener's fragment field.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenvolio.service.R;

class CleanOutboxClickListener implements View.OnClickListener {
	
	final ManageFragment fragment;

	CleanOutboxClickListener(ManageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Dialog));
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.confirmCleanOutbox);
		builder.setPositiveButton(R.string.yes, new CleanOutboxConfirmListener(CleanOutboxClickListener.this));
		// A null listener on no just closes the dialog, and nothing is cleared.
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}


}
