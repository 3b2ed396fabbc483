/*
 * Receives keyboard visibility events and stores the state in the activity's keyboardVisible flag,
 * which OperatorDoneClickListener reads. It then refreshes the activity's views.
 */
package com.zenvolio.service.messaging.views;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * class OperatorVisibilityListener
 */
class OperatorVisibilityListener implements KeyboardVisibilityEventListener {
    final NewOperatorMessageActivity activity;

    OperatorVisibilityListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onVisibilityChanged(boolean visible) {
        // remember the keyboard state and update the views
        activity.keyboardVisible = visible;
        activity.refreshViews();

    }

}
