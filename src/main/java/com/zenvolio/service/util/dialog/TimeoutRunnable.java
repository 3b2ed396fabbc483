/*
 * Runs on its own thread: it sleeps for the TIMEOUT argument in milliseconds, then asks the
 * fragment to dismiss. An interrupt ends the wait without dismissing.
 */
package com.zenvolio.service.util.dialog;

import android.os.Bundle;

class TimeoutRunnable implements Runnable {

    final AlertDialogFragment fragment;
    final Bundle arguments;

    TimeoutRunnable(AlertDialogFragment fragment, Bundle arguments){
        this.fragment = fragment;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(arguments.getInt(AlertDialogFragment.TIMEOUT));
            fragment.dismissDialog();
        } catch (InterruptedException e) {

        }
    }
}
