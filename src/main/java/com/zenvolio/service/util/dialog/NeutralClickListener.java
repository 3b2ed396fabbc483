/*
 * Forwards the dialog's neutral-button click to the fragment's onNeutralClicked hook; the click
 * index passed in is not used.
 */
package com.zenvolio.service.util.dialog;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment fragment;

    NeutralClickListener(AlertDialogFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.onNeutralClicked();
    }
}
