/*
 * Runs Login.updateWarning on the UI thread after a movement update has set driving.
 */
package com.zenvolio.service.authentication.views;

class MovementUpdateRunnable implements Runnable {
    final Login login;

    MovementUpdateRunnable(Login login) {
        this.login = login;
    }

    @Override
    public void run() {
        login.updateWarning();
    }
}
