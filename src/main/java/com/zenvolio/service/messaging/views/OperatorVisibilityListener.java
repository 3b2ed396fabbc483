package com.zenvolio.service.messaging.views;

/**
 * class OperatorVisibilityListener
 */
class OperatorVisibilityListener implements b.a.a.a.f {
    final NewOperatorMessageActivity activity;

    OperatorVisibilityListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    @Override
	public void a(boolean visible) {
        // remember the keyboard state and update the views
        activity.keyboardVisible = visible;
        activity.refreshViews();

    }

}
