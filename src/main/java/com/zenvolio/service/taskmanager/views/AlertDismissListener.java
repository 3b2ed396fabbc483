package com.zenvolio.service.taskmanager.views;

import android.content.DialogInterface;

/**
 * Closes the alert activity no matter which dialog button was pressed.
 */
class AlertDismissListener implements DialogInterface.OnClickListener {

    final AlertActivity alert;

    AlertDismissListener(AlertActivity alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        alert.finish();
    }
}
