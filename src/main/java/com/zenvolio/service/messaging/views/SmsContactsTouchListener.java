/*
 * Opens recipient selection for a new SMS when the contacts field is released. If the contact
 * service has no contacts of type 0, it shows a warning dialog instead. Otherwise it empties the
 * shared OutgoingMessageQueue's recipients and starts selection into that queue for type 0.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.messaging.OutgoingMessageQueue;

/**
 * class SmsContactsTouchListener
 */
class SmsContactsTouchListener implements View.OnTouchListener {
    final NewSmsMessageActivity activity;

    SmsContactsTouchListener(NewSmsMessageActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {

        // on release
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // no contacts to select from: warn the user
            if (!activity.contactService.hasContactsOfType(0)) {
                AlertDialog.Builder builder;
                // show dialog...
                builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.Theme_Dialog));
                builder.setTitle(R.string.warningSelectionImpossibleNoContacts);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                // Returning here keeps the existing recipients, because they are cleared only when
                // a selection can start.
                return true;
            }
            OutgoingMessageQueue.getInstance().clearRecipients();
            // open the recipient selection
            activity.contactService.startSelection(OutgoingMessageQueue.getInstance(), 0);
        }
        // Every event is consumed, including actions other than release.
        return true;

    }  

}
