/*
 * Makes a tap on the activity name icon act as a tap on the change button, but only while that
 * button is enabled.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class ActivityIconClickListener implements View.OnClickListener {
    final CurrentActivityFragment owner;
    ActivityIconClickListener(CurrentActivityFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        if (owner.changeButton.isEnabled()) {
            owner.changeButton.callOnClick();
        }
    }
}
