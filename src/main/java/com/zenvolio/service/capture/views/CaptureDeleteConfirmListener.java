/*
 * Dialog click handler that deletes one capture: it removes it from the owner fragment's capture
 * service, refreshes that fragment's list, and only then notifies listeners that the captures
 * changed.
 */
package com.zenvolio.service.capture.views;

import android.content.DialogInterface;

import com.zenvolio.service.capture.Capture;

class CaptureDeleteConfirmListener implements DialogInterface.OnClickListener {

    final Capture capture;
    final DeleteItemClickListener owner;

    CaptureDeleteConfirmListener(DeleteItemClickListener owner, Capture capture) {
        this.capture = capture;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remove capture from service
        owner.fragment.captureService.removeCapture(this.capture);
        // Update list
        owner.fragment.refreshList();
        owner.fragment.captureService.notifyCapturesChanged();
    }
}
