/*
 * Opens recipient selection for an operator message. On finger release it empties the shared
 * OutgoingMessageQueue's recipients, then starts the contact store's selection with that queue and
 * type 3.
 */
package com.zenvolio.service.messaging.views;

import android.view.MotionEvent;
import android.view.View;

import com.zenvolio.service.messaging.OutgoingMessageQueue;

/**
 * class OperatorSendTouchListener
 */
class OperatorSendTouchListener implements View.OnTouchListener {
    final NewOperatorMessageActivity activity;

    OperatorSendTouchListener(NewOperatorMessageActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {

        // on release
        if (event.getAction() == MotionEvent.ACTION_UP) {
            OutgoingMessageQueue.getInstance().clearRecipients();
            // open the recipient selection
            activity.contactStore.startSelection(OutgoingMessageQueue.getInstance(), 3);
        }
        // Returns true for every action, so the view's own touch handling never runs for it.
        return true;

    }

}
