/*
 * Tracks the visible alarm dialog in static fields, so other code can check or close it without
 * holding a reference. onStart records the instance and sets visible; onStop clears both.
 */
package com.zenvolio.service.tpms.views;

import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class TpmsAlarmDialog extends AlertDialogFragment {
	
	public static boolean visible;
	public static boolean suppressed = false;
	private static TpmsAlarmDialog instance;

	@Override
	public void onStart() {
		instance = this;
		visible = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		instance = null;
		visible = false;
		super.onStop();
	}

	private void reset() {
		
	}

	public static boolean isShowing() {
		return visible && instance != null;
	}
	
	public static void setSuppressed(boolean suppress) {
		suppressed = suppress;
	}
	
	
	/**
	 * Clears the suppressed flag even when no dialog is showing; visible drops at once, before
	 * onStop runs.
	 */
	public static void dismissAlarm() {
		suppressed = false;
		TpmsAlarmDialog current = instance;
		if (current != null) {
			visible = false;
			current.dismissDialog();
		}
	}
}
