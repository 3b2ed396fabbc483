/*
 * Sets the complete button's enabled state on the UI thread; the value is the end permission
 * passed to onTrafficJamChanged despite the field's name, and a missing button is skipped.
 */
package com.zenvolio.service.activitymanager.views;

class SetCompleteEnabledRunnable implements Runnable {
    final CurrentActivityFragment owner;
    private final boolean isTrafficAllowed;
    SetCompleteEnabledRunnable(CurrentActivityFragment owner, boolean isTrafficAllowed) {
        this.owner = owner;
        this.isTrafficAllowed = isTrafficAllowed;
    }
    @Override
    public void run() {
        if (owner.completeButton != null) {
            owner.completeButton.setEnabled(isTrafficAllowed);
        }
    }
}
