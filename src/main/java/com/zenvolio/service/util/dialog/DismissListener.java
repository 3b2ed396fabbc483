/*
 * Callback a dialog host implements to learn that its AlertDialogFragment was dismissed.
 */
package com.zenvolio.service.util.dialog;

import android.content.DialogInterface;

public interface DismissListener {
	public void onDialogDismissed(DialogInterface dialog);
}
