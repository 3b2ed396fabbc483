/*
 * Dismisses its WarningDialog through dismissDialog when the OK button is pressed, without
 * checking the button index.
 */
package com.zenvolio.service.authentication.views;

import android.content.DialogInterface;

class WarningDialogOkListener implements DialogInterface.OnClickListener {
	final WarningDialog dialog;

	WarningDialogOkListener(WarningDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface i, int button) {
		dialog.dismissDialog();
	}
}
