/*
 * Treats the IME Done action, or an Enter key event that carries no action, as a submit. It hides
 * the soft keyboard and then asks the keyboard activity to submit its answer.
 */
package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class KeyboardDoneListener implements TextView.OnEditorActionListener {
	final QuestionKeyboardActivity activity;

	KeyboardDoneListener(QuestionKeyboardActivity activity) {
		this.activity = activity;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event can be null, so it is checked before its key code is read.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			activity.submitAnswer();
			return true;
		}
		// Returning false for any other action leaves it to the default editor handling.
		return false;
	}
}
