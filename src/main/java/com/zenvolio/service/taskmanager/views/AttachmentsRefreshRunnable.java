package com.zenvolio.service.taskmanager.views;

/**
 * Runnable posted to the UI thread that rebuilds an AttachmentsFragment's rows by calling
 * showAttachments.
 */
class AttachmentsRefreshRunnable implements Runnable {

    final AttachmentsFragment fragment;

    AttachmentsRefreshRunnable(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showAttachments();
    }
}
