/*
 * Forwards a click on the complete button to the owning fragment's onCompleteClick, which starts
 * ACTUN if an activity is running.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class CompleteClickListener implements View.OnClickListener {
    final CurrentActivityFragment owner;
    CompleteClickListener(CurrentActivityFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.onCompleteClick( v );
    }
}
