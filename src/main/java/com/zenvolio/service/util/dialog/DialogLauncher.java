/*
 * Starts BasicDialogActivity from the context returned by FWController.getInstance(), passing the
 * fragment class and the dialog contents as intent extras. The int title, message and button
 * values are string resource ids. The timeout is in milliseconds and is sent only when positive,
 * so the -1 used by the shorter overloads means no timeout.
 */
package com.zenvolio.service.util.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;

public class DialogLauncher {
	public static final void showDialog(int title, int message, int neutralButton) {
		showDialogWithTimeout(title, message, neutralButton, -1);
	}

	public static final void showDialogWithTimeout(int title, int message, int neutralButton, int timeout) {
		Context ctx = FWController.getInstance();
		Intent intent = new Intent(ctx, BasicDialogActivity.class);
		intent.putExtra(BasicDialogActivity.EXTRA_FRAGMENT_CLASS, AlertDialogFragment.class.getName());
		intent.putExtra(AlertDialogFragment.TITLE, title);
		intent.putExtra(AlertDialogFragment.MESSAGE, message);
		intent.putExtra(AlertDialogFragment.NEUTRAL_BUTTON, neutralButton);
		if (timeout > 0) {
			intent.putExtra(AlertDialogFragment.TIMEOUT, timeout);
		}
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
		// Activity. Combined with FLAG_ACTIVITY_MULTIPLE_TASK, each call starts a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		ctx.startActivity(intent);
	}

	public static final void showStringDialog(int title, String message, int neutralButton) {
		showStringDialogWithTimeout(title, message, neutralButton, -1);
	}

	public static final void showStringDialogWithTimeout(int title, String message, int neutralButton, int timeout) {
		Context ctx = FWController.getInstance();
		Intent intent = new Intent(ctx, BasicDialogActivity.class);
		intent.putExtra(BasicDialogActivity.EXTRA_FRAGMENT_CLASS, AlertDialogFragment.class.getName());
		intent.putExtra(AlertDialogFragment.TITLE, title);
		// The message goes under MESSAGE_STRING; because no MESSAGE id is set, AlertDialogFragment
		// falls back to this string.
		intent.putExtra(AlertDialogFragment.MESSAGE_STRING, message);
		intent.putExtra(AlertDialogFragment.NEUTRAL_BUTTON, neutralButton);
		if (timeout > 0) {
			intent.putExtra(AlertDialogFragment.TIMEOUT, timeout);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * fragmentClass must name an AlertDialogFragment subclass. intentExtras are added after the
	 * class name, so a fragmentClass key inside them would replace it.
	 */
	public static final void showFragmentDialog(String fragmentClass, Bundle intentExtras) {
		Context ctx = FWController.getInstance();
		Intent intent = new Intent(ctx, BasicDialogActivity.class);
		intent.putExtra(BasicDialogActivity.EXTRA_FRAGMENT_CLASS, fragmentClass);
		if (intentExtras != null) {
			intent.putExtras(intentExtras);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		ctx.startActivity(intent);
	}
}
