/*
 * Forwards a click on the traffic button to the owner's onTrafficClick, which stops the activity
 * under ACTTJ.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class TrafficClickListener implements View.OnClickListener {
    final CurrentActivityFragment owner;
    TrafficClickListener(CurrentActivityFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.onTrafficClick( v );
    }
}
