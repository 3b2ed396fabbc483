/*
 * Runs EMailSender.sendQueuedJobs on the thread started by startSendThread, draining the queued
 * e-mail jobs.
 */
package com.zenvolio.service.email;

/** Runnable class */
class EmailSendRunnable implements Runnable {

    final EMailSender owner;

    EmailSendRunnable(EMailSender emailSender) {
        this.owner = emailSender;
    }

    @Override
    public void run() {
        this.owner.sendQueuedJobs();
    }
}
