/*
 * Forwards the dialog's positive-button click to the fragment's onPositiveClicked hook; the click
 * index passed in is not used.
 */
package com.zenvolio.service.util.dialog;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment fragment;

    PositiveClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.onPositiveClicked();
    }
}
