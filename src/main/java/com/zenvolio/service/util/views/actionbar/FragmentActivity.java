package com.zenvolio.service.util.views.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.views.BackNavigationHandler;
import com.zenvolio.service.util.views.SoftKeyboardCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the framework screens that host fragments. It keeps the soft keyboard
 * callbacks and the back navigation handlers of its fragments, follows the screen state (screen
 * off / on, user present) and finishes when the framework broadcasts
 * {@link FWController#FINISH_ACTIVITY_ACTION}.
 */
public class FragmentActivity extends Activity {

	private final List keyboardCallbacks = new ArrayList();

	private final List backNavigationHandlers = new ArrayList();

	private ScreenStateReceiver screenStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (screenStateReceiver == null) {
			screenStateReceiver = new ScreenStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction(FWController.FINISH_ACTIVITY_ACTION);
			if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
				registerReceiver(screenStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(screenStateReceiver, filter);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (screenStateReceiver != null) {
			unregisterReceiver(screenStateReceiver);
			screenStateReceiver = null;
		}
		super.onDestroy();
	}

	public void addKeyboardCallback(SoftKeyboardCallback callback) {
		synchronized (keyboardCallbacks) {
			if (!keyboardCallbacks.contains(callback)) {
				keyboardCallbacks.add(callback);
			}
		}
		// A fragment's keyboard callback is its back navigation handler.
		addBackNavigationHandler(callback);
	}

	public void removeKeyboardCallback(SoftKeyboardCallback callback) {
		synchronized (keyboardCallbacks) {
			keyboardCallbacks.remove(callback);
		}
		removeBackNavigationHandler(callback);
	}

	private SoftKeyboardCallback[] keyboardCallbacks() {
		synchronized (keyboardCallbacks) {
			return (SoftKeyboardCallback[]) keyboardCallbacks.toArray(new SoftKeyboardCallback[keyboardCallbacks.size()]);
		}
	}

	public void addBackNavigationHandler(BackNavigationHandler handler) {
		if (!backNavigationHandlers.contains(handler)) {
			backNavigationHandlers.add(handler);
		}
	}

	public void removeBackNavigationHandler(BackNavigationHandler handler) {
		backNavigationHandlers.remove(handler);
	}

	protected boolean hasBackNavigationHandler() {
		return !backNavigationHandlers.isEmpty();
	}

	/**
	 * True when the most recently added handler can step back.
	 */
	protected boolean canHandleBackNavigation() {
		return hasBackNavigationHandler()
				&& ((BackNavigationHandler) backNavigationHandlers.get(backNavigationHandlers.size() - 1)).canStepBack();
	}

	/**
	 * The most recently added handler steps one level back first; the activity goes back only
	 * when the handler says so.
	 */
	@Override
	public void onBackPressed() {
		if (canHandleBackNavigation()
				&& !((BackNavigationHandler) backNavigationHandlers.get(backNavigationHandlers.size() - 1)).stepBack()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * A keyboard or orientation change makes the keyboard views refresh.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SoftKeyboardCallback[] callbacks = keyboardCallbacks();
		for (int i = 0; i < callbacks.length; i++) {
			callbacks[i].refresh();
		}
	}

	/**
	 * The screen went off: open soft keyboards are hidden.
	 */
	protected void onScreenOff() {
		SoftKeyboardCallback[] callbacks = keyboardCallbacks();
		for (int i = 0; i < callbacks.length; i++) {
			callbacks[i].hideKeyboard();
		}
	}

	protected void onScreenOn() {
	}

	/**
	 * The user unlocked the screen: the keyboard views refresh.
	 */
	protected void onUserPresent() {
		SoftKeyboardCallback[] callbacks = keyboardCallbacks();
		for (int i = 0; i < callbacks.length; i++) {
			callbacks[i].refresh();
		}
	}
}
