/*
 * Forwards a click on an action's view to the action's listener; attachView creates this listener
 * only when that listener is set.
 */
package com.zenvolio.service.service.actions;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ServiceActionManager manager;
    final ServiceAction action;

    ActionClickListener(ServiceActionManager manager, ServiceAction action) {
        this.manager = manager;
        this.action = action;
    }

    public void onClick(View v) {
        action.getListener().onAction(v, action);
    }
}
