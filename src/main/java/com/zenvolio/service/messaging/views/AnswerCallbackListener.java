package com.zenvolio.service.messaging.views;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

class AnswerCallbackListener implements KeyboardVisibilityEventListener {
    
    final AnswerMessageActivity activity;
    
    /**
     * Create a new listener. The owner activity is passed to access its fields.
     * 
     * @param aActivity The activity this listener is attached to
     */
    AnswerCallbackListener(AnswerMessageActivity aActivity) {
        activity = aActivity;
    }
    
    /**
     * Update the current state of the on-screen keyboard and refresh the views after that.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        activity.keyboardVisible = visible;
        activity.refreshViews();
    }
}
