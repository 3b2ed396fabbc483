/*
 * Runs Login.updateWarning once it is posted to the UI thread after movement becomes unknown.
 */
package com.zenvolio.service.authentication.views;

class MovementUnknownRunnable implements Runnable {
    final Login login;

    MovementUnknownRunnable(Login login) {
        this.login = login;
    }

    @Override
    public void run() {
        login.updateWarning();
    }
}
