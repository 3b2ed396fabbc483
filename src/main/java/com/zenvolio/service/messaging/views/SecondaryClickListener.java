/*
 * Sends each click on its view to the owning PredefinedChoiceFragment's onPredefinedClick, passing
 * the clicked view along unchanged.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;

/**
 * Forwards clicks to the owner's predefined-click handler.
 */
class SecondaryClickListener implements View.OnClickListener {
    final PredefinedChoiceFragment owner;

    SecondaryClickListener(PredefinedChoiceFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void onClick(View v) {
        owner.onPredefinedClick(v);
    }
}
