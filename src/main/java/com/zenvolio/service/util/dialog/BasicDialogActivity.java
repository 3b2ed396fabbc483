/*
 * Hosts one AlertDialogFragment subclass, named by the EXTRA_FRAGMENT_CLASS extra and given the
 * launching intent's extras as arguments. Its window uses an overlay type like the dialog's, and
 * the back key is ignored. The activity finishes as soon as the dialog reports a dismissal. A
 * later intent delivered to the running activity replaces the current "dialog" fragment.
 */
package com.zenvolio.service.util.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.zenvolio.service.R;
import com.zenvolio.service.util.android.AndroidVersion;

public class BasicDialogActivity extends Activity implements DismissListener {

	public static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";

	private static final String SHOWN_DIALOGS_KEY = "shownDialogs";

	private int shownDialogCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.basic_dialog);
		
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O)) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	
		// On recreation the fragment manager restores the existing dialog, so only the counter is
		// read back and nothing new is shown.
		if (savedInstanceState != null) {
			shownDialogCount = savedInstanceState.getInt(SHOWN_DIALOGS_KEY);
		} else {
			showDialog(getIntent());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// prevent back button to hide the dialog
	}

	@Override
	protected void onNewIntent(Intent intent) {
		showDialog(intent);
		super.onNewIntent(intent);
	}

	private void showDialog(Intent intent) {
		String dialogClass = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
		if (dialogClass != null) {
			// Throws if the named class cannot be instantiated or does not extend
			// AlertDialogFragment.
			AlertDialogFragment dialog = (AlertDialogFragment) Fragment.instantiate(getApplicationContext(),
					dialogClass);
			// The extras, including the fragment class name itself, are merged over any arguments
			// the fragment already has, so intent extras win on equal keys.
			Bundle bundle = dialog.getArguments();
			if (bundle == null) {
				dialog.setArguments(intent.getExtras());
			} else {
				bundle.putAll(intent.getExtras());
				dialog.setArguments(bundle);
			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Only one fragment carries the "dialog" tag at a time: an earlier one is removed in
			// the same transaction that shows the new one.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			dialog.show(ft, "dialog");

			shownDialogCount++;
		}
	}

	@Override
	public void onDialogDismissed(DialogInterface dialog) {
		// Finishes on every dismissal, whatever count remains.
		shownDialogCount--;
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SHOWN_DIALOGS_KEY, shownDialogCount);
		super.onSaveInstanceState(outState);
	}
}
