/*
 * Runnable that BulkApkInstaller starts on its own thread after installs. It refreshes third-party
 * version info and then saves it, in that order, through ThirdPartyService, and skips both when
 * the service is null.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.FWController;
import com.zenvolio.service.thirdparty.ThirdPartyService;

class ThirdPartyInstallTask implements Runnable {
    final BulkApkInstaller installer;
    ThirdPartyInstallTask(BulkApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void run() {
        FWController controller = FWController.getInstance();
        ThirdPartyService service = controller.getThirdPartyService();
        if (service != null) {
            service.updateVersionInfo();
            service.saveVersionInfo();
        }
    }
}
