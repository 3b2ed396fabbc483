/*
 * Handles the "no" button of the delete confirmation dialog that DeleteItemClickListener builds.
 * It only cancels the dialog and leaves the capture untouched.
 */
package com.zenvolio.service.capture.views;

import android.content.DialogInterface;

class CancelDeleteClickListener implements DialogInterface.OnClickListener {

    final DeleteItemClickListener deleteListener;

    CancelDeleteClickListener(DeleteItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
