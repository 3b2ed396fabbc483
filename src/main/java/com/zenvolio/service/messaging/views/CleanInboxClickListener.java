/*
 * Opens a themed yes/no dialog asking the user to confirm cleaning the inbox. Only the yes button
 * acts, through CleanInboxConfirmListener, which reaches the messaging service through this
 * listener's fragment field.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zenvolio.service.R;

class CleanInboxClickListener implements View.OnClickListener {
	
	final ManageFragment fragment;

	CleanInboxClickListener(ManageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Dialog));
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.confirmCleanInbox);
		builder.setPositiveButton(R.string.yes, new CleanInboxConfirmListener(CleanInboxClickListener.this));
		// A null listener on no just closes the dialog, and nothing is cleared.
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

}
