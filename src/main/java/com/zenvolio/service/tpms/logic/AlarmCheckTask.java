/*
 * Runs AlertLogic's alarm check off the caller's thread for each new reading array. It merges the
 * alarm info of readings marked as new alarms, starting from -1 for none; for example, new alarms
 * 2 and 4 give 6. A positive result clears soundStopped and shows a dialog if the high or low
 * popup setting allows it, the choice made by TpmsData.isHighAlarm. The task always ends with
 * refreshNotification, even when there is no data.
 */
package com.zenvolio.service.tpms.logic;

import android.os.AsyncTask;

import com.zenvolio.service.FWController;
import com.zenvolio.service.model.tpms.TpmsData;

class AlarmCheckTask extends AsyncTask<Void, Object, Void> {
    final AlertLogic alertLogic;

    AlarmCheckTask(AlertLogic alertLogic) {
        this.alertLogic = alertLogic;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int currentAlarm = -1;
        TpmsData[] readings = alertLogic.tpmsData;
        if (readings != null) {
            for (TpmsData data : readings) {
                currentAlarm = alertLogic.mergeAlarmState(data, currentAlarm);
            }
        }

        if (currentAlarm > 0) {
            alertLogic.soundStopped = false;
            if (TpmsData.isHighAlarm(currentAlarm)) {
                if (FWController.getInstance().getTpmsService().isPopupHighAlertEnabled()) {
                    alertLogic.showAlarmDialog(currentAlarm);
                }
            } else {
                if (FWController.getInstance().getTpmsService().isPopupLowAlertEnabled()) {
                    alertLogic.showAlarmDialog(currentAlarm);
                }
            }
        }

        alertLogic.refreshNotification();
        return null;
    }
}
