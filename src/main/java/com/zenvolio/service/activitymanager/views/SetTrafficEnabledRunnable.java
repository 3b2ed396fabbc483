/*
 * Sets the traffic button's enabled state on the UI thread with the warn-signal flag passed to
 * onWarnSignalChanged; a missing button is skipped.
 */
package com.zenvolio.service.activitymanager.views;

class SetTrafficEnabledRunnable implements Runnable {
    final CurrentActivityFragment owner;
    private final boolean isTrafficAllowed;
    SetTrafficEnabledRunnable(CurrentActivityFragment owner, boolean isTrafficAllowed) {
        this.owner = owner;
        this.isTrafficAllowed = isTrafficAllowed;
    }
    @Override
    public void run() {
        if (owner.trafficButton != null) {
            owner.trafficButton.setEnabled(isTrafficAllowed);
        }
    }
}
