/*
 * Handles the negative button of the delete confirmation by cancelling the dialog, leaving the
 * file and the list untouched.
 */
package com.zenvolio.service.attachments.views;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parent;

    CancelDeleteListener(DeleteClickListener listener) {
        this.parent = listener;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
