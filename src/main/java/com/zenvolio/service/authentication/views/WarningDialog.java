/*
 * Shows a warning dialog that cannot be cancelled; its only button, OK, dismisses it through
 * WarningDialogOkListener. The static fields visible and current track the instance between
 * onStart and onStop, so isShowing and refreshCurrent can reach it without holding a reference.
 */
package com.zenvolio.service.authentication.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class WarningDialog extends AlertDialogFragment {
	/**
	 * Set in onStart, and cleared in onStop and by refreshCurrent.
	 */
	public static boolean visible = false;
	private static WarningDialog current = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View dialogView = inflater.inflate(R.layout.authentication_login_warning_dialog, null);

		builder.setTitle(R.string.warning);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.ok, new WarningDialogOkListener(this));

		// Back presses and outside touches cannot close the dialog; only OK does.
		setCancelable(false);

		configure();
		return builder.create();
	}

	@Override
	public void onStart() {
		current = this;
		WarningDialog.visible = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		current = null;
		WarningDialog.visible = false;
		super.onStop();
	}

	/**
	 * True only while a started instance is recorded and visible has not been cleared.
	 */
	public static boolean isShowing() {
		return visible && current != null;
	}

	/**
	 * Clears visible first, so isShowing is already false before onStop runs, then dismisses the
	 * tracked dialog; with no instance recorded it does nothing.
	 */
	public static void refreshCurrent() {
		WarningDialog dialog = current;
		if (dialog != null) {
			WarningDialog.visible = false;
			dialog.dismissDialog();
		}
	}

    private void configure() {
    }


}
