/*
 * Sets the change button's enabled state on the UI thread; despite the field's name, the value is
 * the change permission, and a missing button is skipped.
 */
package com.zenvolio.service.activitymanager.views;

class SetChangeEnabledRunnable implements Runnable {
    final CurrentActivityFragment owner;
    private final boolean isCancelAllowed;
    SetChangeEnabledRunnable(CurrentActivityFragment owner, boolean isCancelAllowed) {
        this.owner = owner;
        this.isCancelAllowed = isCancelAllowed;
    }
    @Override
    public void run() {
        if (owner.changeButton != null) {
            owner.changeButton.setEnabled(isCancelAllowed);
        }
    }
}
