/*
 * Dialog button handler that closes its BasicDialogActivity whenever any dialog button is pressed,
 * whichever button it was.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.DialogInterface;

import com.zenvolio.service.util.dialog.BasicDialogActivity;

class AlertDismissListener implements DialogInterface.OnClickListener {

    final BasicDialogActivity alert;

    AlertDismissListener(BasicDialogActivity alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.finish();
    }
}
