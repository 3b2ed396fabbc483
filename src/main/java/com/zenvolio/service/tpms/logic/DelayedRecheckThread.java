/*
 * Waits 2 seconds on its own thread, then calls AlertLogic.recheckAlarms; an interrupt only cuts
 * the wait short.
 */
package com.zenvolio.service.tpms.logic;

class DelayedRecheckThread extends Thread {
    final AlertLogic alertLogic;

    DelayedRecheckThread(AlertLogic alertLogic) {
        this.alertLogic = alertLogic;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // continue
        }

        alertLogic.recheckAlarms();
    }
}
