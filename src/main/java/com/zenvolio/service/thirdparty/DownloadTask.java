/*
 * Runs one download pass on its own thread by calling the service's downloadSoftwareUpdates. It
 * retries on I/O failure and aborts on any other throwable, then clears the service's
 * downloadThread so that a later startDownloads can launch a new pass.
 */
package com.zenvolio.service.thirdparty;

import java.io.IOException;

class DownloadTask implements Runnable
{
    final ThirdPartyService service;
    final boolean forceSync;

    DownloadTask(ThirdPartyService thirdPartyService, boolean force)
    {
        this.service = thirdPartyService;
        this.forceSync = force;
    }
    @Override
    public void run()
    {
        int retries = 0;
        while(true)
        {
            try
            {
                service.downloadSoftwareUpdates(forceSync);
                break;
            }
            catch (IOException e)
            {
                ThirdPartyService.LOG.error(e.getMessage(), e);
                retries++;
                ThirdPartyService.LOG.info("Software download attempt #" + retries + " failed, trying again with a maximum of 3 tries");
                // Attempts are counted but not delayed. The third IOException in a row ends the
                // loop, and each retry walks the whole app list again.
                if(retries >= 3) break;
            }
            catch(Throwable t)
            {
                ThirdPartyService.LOG.error("Throwable caught when downloading third party software, aborting.. : " + t.getMessage(), t);
                break;
            }
        }

        service.downloadThread = null;
        ThirdPartyService.LOG.debug("Closing download thread");
    }
}
