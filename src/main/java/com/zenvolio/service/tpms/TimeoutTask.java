/*
 * Timer job that TpmsService arms on each TPMS event. When it fires, it clears the service's
 * readings and passes null to the listener and the alert logic.
 */
package com.zenvolio.service.tpms;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final TpmsService service;

    TimeoutTask(TpmsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        TpmsService.LOG.warn("No tpms data received for " + service.dataTimeout + " milliseconds, clearing data");
        service.tpmsData = null;
        service.notifyListener();

        if (service.alertLogic != null) {
            service.alertLogic.updateTpmsData(service.tpmsData);
        }
    }
}
