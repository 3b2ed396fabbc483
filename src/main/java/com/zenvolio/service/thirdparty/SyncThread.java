/*
 * Background loop that keeps the service's app list in step with the server, then decides whether
 * to download now, arm the install delay timer, or do nothing. It reads the service's shared
 * fields on each pass, so a startSync call that changes forceSync and interrupts the sleep takes
 * effect on the next iteration. With checkInterval at 0 or below, the thread makes one successful
 * pass and exits. On exit it clears service.syncThread so that startSync can create a new thread.
 */
package com.zenvolio.service.thirdparty;

import com.zenvolio.service.util.timer.ManagedTimer;

class SyncThread extends Thread
{
    final ThirdPartyService service;

    SyncThread(ThirdPartyService thirdPartyService, String name)
    {
        super(name);
        this.service = thirdPartyService;
    }

    public void run()
    {
        while(true)
        {
            try
            {
                service.syncFromServer(service.forceSync);
                service.initialSyncDone = true;
                if(service.forceSync) service.startDownloads(service.forceSync);
                else if(service.downloadUpdates)
                {
                    // An installDelay of -1 means download immediately. Any other value waits for
                    // the ignition to be off and the delay timer to fire; if the ignition is on,
                    // nothing starts here and the ignition-off event arms the timer later.
                    if(service.installDelay == -1) service.startDownloads(service.forceSync);
                    else if(!service.ignitionOn)
                    {
                        if(service.delayTimer == null) service.delayTimer = new ManagedTimer(service, "3RD_PARTY_DELAY", service.installDelay);
                        service.delayTimer.start();
                    }
                }
                if(service.checkInterval > 0)
                {
                    ThirdPartyService.LOG.debug("Checking again for server updates in : " + service.checkInterval + " milliseconds.");
                    try
                    {
                        Thread.sleep(service.checkInterval);
                    }
                    catch(InterruptedException ie)
                    {
                        // interrupted by startSync: synchronise again right away
                    }
                }
                else break;
            }
            catch(Exception ex)
            {
                ThirdPartyService.LOG.error("Exception when loading third party data : " + ex.getMessage(), ex);
                try
                {
                    // A failed pass waits five minutes before retrying, and an interrupt from
                    // startSync cuts that wait short.
                    Thread.sleep(5 * 60 * 1000);
                }
                catch(InterruptedException ie)
                {
                }
            }
            catch(Throwable t)
            {
                ThirdPartyService.LOG.error("Throwable caught when loading third party data, aborting.. : " + t.getMessage(), t);
                break;
            }
        }

        service.syncThread = null;
        ThirdPartyService.LOG.debug("Closing update thread");
    }
}
