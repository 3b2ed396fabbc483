/*
 * Installs every entry found in the ext-apk folder of the storage directory and gathers the
 * install result broadcasts. installAll checks the folder, shows a progress dialog, records how
 * many entries it found in static counters and starts one silent install per entry, each reporting
 * back under ACTION_RESULT. onReceive reads each result in one of two extra formats and shows a
 * warning dialog for each failure. When the count of results reaches the count of entries, it
 * shows a completion dialog and refreshes third-party version info on a background thread through
 * ThirdPartyInstallTask.
 */
package com.zenvolio.service.settings.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.ApkInstaller;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * Entry point for installing external APKs, will try to install all found APKs in the ext-apk directory on SD-card.
 */
public class BulkApkInstaller extends BroadcastReceiver {

    private static final Logger log = LogManager.createLogger("settings.BulkApkInstaller");

    /**
     * The unique actionID for this receiver.
     */
    public static final String ACTION_RESULT = "com.zenvolio.action.ACTION_SILENT_INSTALL_BULK_RESULT";

    /**
     * Both counters are static because installAll is static and each result can arrive at a
     * different receiver instance. A value of -1 means no bulk install has started in this
     * process.
     */
    private static int installedCount = -1;
    private static int apkCount = -1;

    /**
     * Will try to install all APKs found on SD-card.
     */
    public static synchronized void installAll() {
        FWController controller = FWController.getInstance();
        File extApkDir = new File(FileUtil.getStorageDirectory().getAbsolutePath() + "/ext-apk/");
        // A folder that is missing and one that cannot be read are both reported with the same
        // no-SD-card dialog, and nothing is installed.
        if (!extApkDir.exists() || !extApkDir.canRead()) {
            log.warn("Failed to install external 3rd party app : cannot find SD card");
            DialogLauncher.showDialog(R.string.warning, R.string.installExternalNoSDCardFound, R.string.ok);
            return;
        }

        File[] files = extApkDir.listFiles();
        // listFiles returns null when the folder cannot be listed, so null is treated the same as
        // an empty folder.
        if (files == null || files.length < 1) {
            log.warn("Failed to install external 3rd party app : no apps found on SD card");
            DialogLauncher.showDialog(R.string.warning, R.string.installExternalNoSDAppsFound, R.string.ok);
            return;
        }

        DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.installExternalApplicationsProgress, R.string.ok, 3000);

        // apkCount counts every entry the folder lists, and installedCount is reset before any
        // install starts. The reset must come first so that a result arriving quickly is counted
        // against this batch. For example, with 3 entries the completion dialog appears after the
        // third result.
        apkCount = files.length;
        installedCount = 0;
        for (File apkFile : files) {
            log.info("Installing APK = " + apkFile.getAbsolutePath());
            // Passing ACTION_RESULT makes each install report back to onReceive. The call returns
            // before the install finishes, so the loop only starts the installs.
            ApkInstaller.installSilently(apkFile, null, ACTION_RESULT);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RESULT.equals(intent.getAction())) {

            // Results come in two formats. The device-owner method uses the PackageInstaller
            // status extras, and any other method uses the installed_apk extras.
            if ("install_method_device_owner".equals(
                    intent.getStringExtra("extra_install_method"))) {
                // A missing status defaults to -1, which is not STATUS_SUCCESS, so a result
                // without a status is reported as a failure.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);

                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String packageName = intent.getStringExtra("extra_apk_package_name");
                String fileName = intent.getStringExtra("extra_apk_file_name");

                log.debug("Silent install of extra 3rd party APK '" + fileName + "' (" + packageName + ") " +
                        "result code : " + status + " ; message : " + message);

                if (status != PackageInstaller.STATUS_SUCCESS) {
                    DialogLauncher.showStringDialog(R.string.warning, String.format(Locale.getDefault(),
                                    context.getResources().getString(R.string.installExternalAppFailedInstall),
                                    fileName, String.valueOf(status)),
                            R.string.ok);
                }
            } else {
                // A missing code defaults to -110, and only a code of 1 counts as success, so a
                // missing extra also shows the failure dialog.
                int resultCode = intent.getIntExtra("installed_apk_result_code", -110);
                String packageName = intent.getStringExtra("installed_apk_package_name");
                log.debug("Silent install of extra 3rd party APK '" + packageName + "' result code : " + resultCode);

                if (resultCode != 1) {

                    DialogLauncher.showStringDialog(R.string.warning, String.format(Locale.getDefault(),
                                    context.getResources().getString(R.string.installExternalAppFailedInstall),
                                    packageName, String.valueOf(resultCode)),
                            R.string.ok);
                }
            }

            // Every result is counted, whether it succeeded or failed, so the completion dialog
            // appears after the last result even when some installs failed. Those failures have
            // already shown their own dialogs. If no bulk install was started, each result just
            // triggers a refresh.
            if (apkCount != -1) {
                installedCount++;
                if (installedCount >= apkCount) {
                    refreshThirdPartyApps();
                    DialogLauncher.showDialog(R.string.warning, R.string.installExternalApplicationsSuccess, R.string.ok);
                }
            } else {
                refreshThirdPartyApps();
            }


        }
    }

    /**
     * Runs the version-info refresh on a new thread so that onReceive returns without waiting for
     * it.
     */
    private void refreshThirdPartyApps() {
        Thread infoTask = new Thread(new ThirdPartyInstallTask(this));
        infoTask.start();
    }
}
