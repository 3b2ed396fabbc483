/*
 * Re-runs the owner's updateActivityInfo when posted to the UI thread after an activity starts.
 */
package com.zenvolio.service.activitymanager.views;

class RefreshRunnable implements Runnable {
    final CurrentActivityFragment owner;
    RefreshRunnable(CurrentActivityFragment owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.updateActivityInfo();
    }
}
