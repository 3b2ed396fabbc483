/*
 * Shows a non-cancelable alert dialog built entirely from its argument Bundle. Int keys hold
 * resource ids, and -1 or absence means not set; a title or message resource id wins over the
 * matching string key. The window gets an overlay type so it can appear over other apps. Button
 * clicks reach the protected hooks through the listener classes. A TIMEOUT argument starts a
 * thread that calls dismissDialog after that many milliseconds. stateSaved and dismissPending make
 * a dismissal requested while the fragment is not resumed wait until onResume.
 */
package com.zenvolio.service.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenvolio.service.util.android.AndroidVersion;

public class AlertDialogFragment extends DialogFragment {
	public static final String TITLE = "title";
	public static final String TITLE_STRING = "titleString";
	public static final String MESSAGE = "message";
	public static final String MESSAGE_STRING = "messageString";
	public static final String NEUTRAL_BUTTON = "neutral";
	public static final String POSITIVE_BUTTON = "positive";
	public static final String NEGATIVE_BUTTON = "negative";
	public static final String LAYOUT = "layout";
	public static final String TIMEOUT = "timeout";

	private DismissListener listener;
	private boolean stateSaved;
	private boolean dismissPending = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Precondition: arguments must be set before the dialog is created, or getArguments
		// returns null here.
		Bundle bundle = getArguments();
		if (bundle.getInt(TITLE, -1) != -1) {
			builder.setTitle(bundle.getInt(TITLE));
		} else if (bundle.getString(TITLE_STRING) != null) {
			builder.setTitle(bundle.getString(TITLE_STRING));
		}
		if (bundle.getInt(LAYOUT, -1) != -1) {
			builder.setView(getActivity().getLayoutInflater().inflate(bundle.getInt(LAYOUT), null));
		}

		if (bundle.getInt(MESSAGE, -1) != -1) {
			builder.setMessage(bundle.getInt(MESSAGE));
		} else if (bundle.getString(MESSAGE_STRING) != null) {
			builder.setMessage(bundle.getString(MESSAGE_STRING));
		}
		if (bundle.getInt(NEUTRAL_BUTTON, -1) != -1) {
			builder.setNeutralButton(bundle.getInt(NEUTRAL_BUTTON), new NeutralClickListener(this));
		}
		if (bundle.getInt(POSITIVE_BUTTON, -1) != -1) {
			builder.setPositiveButton(bundle.getInt(POSITIVE_BUTTON), new PositiveClickListener(this));
		}
		if (bundle.getInt(NEGATIVE_BUTTON, -1) != -1) {
			builder.setNegativeButton(bundle.getInt(NEGATIVE_BUTTON), new NegativeClickListener(this));
		}
		if (bundle.getInt(TIMEOUT, -1) != -1) {
			new Thread(new TimeoutRunnable(this, bundle)).start();
		}
		AlertDialog dialog = builder.create();
		
		// From Android O on, apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT;
		// both types need the overlay permission.
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that neither the back key nor a touch outside can dismiss
		// the dialog.
		setCancelable(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity act) {
		// A host is told about dismissals only if it implements DismissListener.
		if (act instanceof DismissListener) {
			listener = (DismissListener) act;
		}
		super.onAttach(act);
	}

	@Override
	public void onResume() {
		super.onResume();
		stateSaved = false;
		if (dismissPending) {
			dismissDialog();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDialogDismissed(dialog);
		}
		// The base dismissal is skipped once state has been saved; stateSaved is cleared again in
		// onResume.
		if (!stateSaved) {
			super.onDismiss(dialog);
		}
		dismissPending = true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		stateSaved = true;
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Empty hooks for subclasses to override. After the click the AlertDialog closes itself, which
	 * ends in onDismiss.
	 */
	protected void onPositiveClicked() {
		
	}

	protected void onNegativeClicked() {
		
	}

	protected void onNeutralClicked() {
		
	}

	/**
	 * The request is recorded first, so if the dialog is not showing or the fragment is not
	 * resumed, onResume repeats it.
	 */
	public void dismissDialog() {
		dismissPending = true;
		Dialog dialog = getDialog();
		if (dialog != null && dialog.isShowing() && isResumed()) {
			dialog.dismiss();
		}
	}
}
