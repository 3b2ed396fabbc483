/*
 * Forwards a click on the cancel button to the owning fragment's onCancelClick, which stops the
 * activity under ACTUN.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final CurrentActivityFragment owner;
    CancelClickListener(CurrentActivityFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.onCancelClick( v );
    }
}
