/*
 * Receives system and app broadcasts and turns each recognised action into a call on the
 * FWController singleton, which is fetched once in the constructor and shared by every branch.
 * onReceive tests the action against a fixed if/else chain, so at most one branch runs per intent
 * and unmatched actions are ignored. Most branches end in relaunchFramework, which skips the start
 * when the controller reports it is already started. Install-result intents also delete the update
 * file when the reported status is not a success.
 */
package com.zenvolio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.provisioning.SoftwareUpdater;
import com.zenvolio.service.service.views.ServiceItem;

/**
 * A {@link BroadcastReceiver} that listens to restarts
 * executed by Android.
 *
 * This {@link BroadcastReceiver} is used to detect when the device has started.
 * Other Intents can be listened for and will be handled as well.
 */
public class FWLauncher extends BroadcastReceiver {

    private static final Logger LOG = LogManager.createLogger("FWLauncher");
    /**
     * Set once per receiver instance from FWController.getInstance(), and used by every branch and
     * helper below.
     */
    private FWController controller;

    // Custom Intent Actions
    public static final String ACTION_ALARM_MANAGER_SCHEDULED = "com.zenvolio.action.ALARM_MANAGER_SCHEDULED";
    public static final String ACTION_APPLICATION_CRASHED_UNCAUGHT_EXCEPTION = "com.zenvolio.action.APPLICATION_CRASHED_UNCAUGHT_EXCEPTION";
    public static final String ACTION_OPEN_SERVICE_SWITCHER = "com.zenvolio.action.ACTION_OPEN_SERVICE_SWITCHER";
    public static final String ACTION_OPEN_DISPLAYABLE_SERVICE = "com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE";
    public static final String ACTION_SILENT_INSTALL_RESULT = "com.zenvolio.action.ACTION_SILENT_INSTALL_RESULT";
    // Action for Garmin devices
    public static final String ACTION_STARTUP_COMPLETED = "com.garmin.android.fleet.intent.action.STARTUP_COMPLETED";
    public static final String ACTION_STARTUP_WARNING_ACCEPT = "com.garmin.android.fleet.intent.action.STARTUP_WARNING_ACCEPT";

    // Custom extras
    public static final String EXTRA_SCHEDULED_TIME = "scheduledTime";
    public static final String EXTRA_TIME_DIFF = "timeDiff";
    /**
     * Read with a default of false, so a crash intent without this extra restarts only the
     * framework and does not bring the UI forward.
     */
    public static final String EXTRA_APP_IN_FOREGROUND = "appInForeground";
    /**
     * Holds the key passed to getServiceItem when a displayable service is opened.
     */
    public static final String EXTRA_DISPLAYABLE_SERVICE = "displayableService";

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;

    public FWLauncher() {
        super();
        this.controller = FWController.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Because each constant is on the left of equals, a null action does not throw. It fails
        // every test and the intent is dropped.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            // Boots into the framework when either the controller flag is set or the "adapter"
            // preferences hold paramRunAtBoot. Thanks to the short-circuit ||, the preferences are
            // read only when the flag is false. Boolean.valueOf(String) is true only for "true" in
            // any case, so a missing key (default "false") or text such as "yes" gives false.
            boolean runAtBoot = controller.isRunAtBootEnabled() ||
                    Boolean.valueOf(controller.getApplicationContext().
                            getSharedPreferences("adapter", Context.MODE_PRIVATE).getString("paramRunAtBoot", "false"));

            LOG.debug("Device booted : runAtBoot = " + runAtBoot);
            if (runAtBoot) {
                relaunchFramework();
            }

        } else if (ACTION_ALARM_MANAGER_SCHEDULED.equals(intent.getAction())) {

            if (!controller.isFrameworkStarted() && shouldRelaunchDisplayable()) {
                controller.requestStart();
            } else {
                relaunchFramework();
            }

        } else if (ACTION_APPLICATION_CRASHED_UNCAUGHT_EXCEPTION.equals(intent.getAction())) {
            // Relaunch the app after a crash
            LOG.debug("Application restarted after crash due to uncaught exception.");
            // Relaunch framework
            relaunchFramework();
            // Relaunch UI if the app was in foreground
            if(intent.getBooleanExtra(EXTRA_APP_IN_FOREGROUND, false)) {
                LOG.info("Re-launching application UI");
                controller.bringAppToForeground();
            }

        } else if (controller.isSwitcherEnabled() && ACTION_OPEN_SERVICE_SWITCHER.equals(intent.getAction())) {
            // Reached only when the switcher is enabled. When it is disabled, this action and the
            // displayable one fall through the remaining tests, match none, and are dropped.
            LOG.debug("Opening application after receiving broadcast intent");
            controller.bringAppToForeground();
        } else if (controller.isSwitcherEnabled() && ACTION_OPEN_DISPLAYABLE_SERVICE.equals(intent.getAction()) ) {

            // A displayable is opened only when the framework is started and its UI exists. If
            // getServiceItem returns null for the given key, nothing is opened.
            if( isDisplayableActive() ) {
                ServiceItem displayableItem = controller.getServiceItem(intent.getStringExtra(EXTRA_DISPLAYABLE_SERVICE));
                if( displayableItem != null ) {
                    LOG.debug("Opening displayable service (" + displayableItem.getKey() + ") after receiving broadcast intent");
                    controller.openDisplayableService(displayableItem);
                }
            }
        } else if (ACTION_SILENT_INSTALL_RESULT.equals(intent.getAction())) {
            // Custom install
            if ("install_method_device_owner"
                    .equals(intent.getStringExtra("extra_install_method"))) {
                // Device owner install
                int statusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1);
                // Device-owner results use the platform PackageInstaller extras. The status
                // defaults to -1 when absent, which differs from STATUS_SUCCESS (0), so an intent
                // missing its status counts as a failure.
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                String packageName = intent.getStringExtra("extra_apk_package_name");
                String fileName = intent.getStringExtra("extra_apk_file_name");

                LOG.debug("Silent install of APK '" + fileName + "' (" + packageName + ") result code : " +
                        statusCode + " ; message : " + message);

                // Check status
                if (statusCode != PackageInstaller.STATUS_SUCCESS && SoftwareUpdater.findUpdateFile() != null) {
                    // Deletion happens only when findUpdateFile returns a file; a successful
                    // install leaves the file in place.
                    SoftwareUpdater.deleteUpdateFile(SoftwareUpdater.findUpdateFile());
                }
            } else {
                // Other silent installer
                int statusCode =
                        intent.getIntExtra("installed_apk_result_code", -110);
                String packageName =
                        intent.getStringExtra("installed_apk_package_name");

                LOG.debug("Silent install of APK '" + packageName + "' result code : " + statusCode);

                // Check status
                if (statusCode != 1 && SoftwareUpdater.findUpdateFile() != null) {
                    // This installer reports success as code 1. The -110 default for a missing
                    // code differs from 1, so such an intent also deletes the update file when one
                    // exists.
                    SoftwareUpdater.deleteUpdateFile(SoftwareUpdater.findUpdateFile());
                }
            }

            // Runs after both install paths, success or failure, so any install result ends with a
            // start attempt if the framework is not running.
            relaunchFramework();
        } else if (ACTION_STARTUP_COMPLETED.equals(intent.getAction())) {
            //inform Garmin startup completed
            GarminProviderManager.getInstance().onStartupCompleted();
        } else if (ACTION_STARTUP_WARNING_ACCEPT.equals(intent.getAction())) {
            //inform Garmin startup warning accepted
            GarminProviderManager.getInstance().onStartupWarningAccepted();
        }
    }

    // ************************
    // PRIVATE METHODS
    // ************************

    private void relaunchFramework() {
        // Checks isStarted, which is a different method from the isFrameworkStarted used by the
        // two helpers below.
        if (!controller.isStarted()) {
            LOG.info("Re-launching application framework");
            controller.startFramework();
        }
    }

    /**
     * True only when the framework is started and its UI has been created. It is false whenever
     * the framework is not started, whatever the UI state.
     */
    private boolean isDisplayableActive() {
        if( controller.isFrameworkStarted() ) {
            return controller.isUiCreated();
        }
        return false;
    }

    /**
     * True only when the framework is started but isUiCreated reports false.
     */
    private boolean shouldRelaunchDisplayable() {
        if( controller.isFrameworkStarted() ) {
            return !controller.isUiCreated();
        }
        return false;
    }
}
