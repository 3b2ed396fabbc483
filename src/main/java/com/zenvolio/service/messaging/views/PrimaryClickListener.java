/*
 * Sends each click on its view to the owning PredefinedChoiceFragment's onFreeClick, passing the
 * clicked view along.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards clicks to the owner's free-click handler.
 */
class PrimaryClickListener implements View.OnClickListener {
    final PredefinedChoiceFragment owner;

    PrimaryClickListener(PredefinedChoiceFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View v) {
        owner.onFreeClick(v);
    }
}
