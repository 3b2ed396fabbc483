/*
 * Forwards the dialog's negative-button click to the fragment's onNegativeClicked hook; the click
 * index passed in is not used.
 */
package com.zenvolio.service.util.dialog;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment fragment;

    NegativeClickListener(AlertDialogFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.onNegativeClicked();
    }
}
