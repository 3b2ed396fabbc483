/*
 * Forwards a click on the change button to the owning fragment's onChangeClick, which opens the
 * activity selection screen.
 */
package com.zenvolio.service.activitymanager.views;

import android.view.View;

class ChangeClickListener implements View.OnClickListener {
    final CurrentActivityFragment owner;

    ChangeClickListener(CurrentActivityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onChangeClick( view );
    }
}
