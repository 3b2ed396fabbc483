/*
 * Sets the cancel button's enabled state when run on the UI thread, doing nothing if the owner has
 * no button yet.
 */
package com.zenvolio.service.activitymanager.views;

class SetCancelEnabledRunnable implements Runnable {
    final CurrentActivityFragment owner;
    private final boolean enabled;
    SetCancelEnabledRunnable(CurrentActivityFragment owner, boolean isCancelAllowed) {
        this.owner = owner;
        this.enabled = isCancelAllowed;
    }
    @Override
    public void run() {
        if (owner.cancelButton != null) {
            owner.cancelButton.setEnabled(enabled);
        }
    }
}
