/*
 * Opens a settings screen and then always closes itself, so it never stays visible. When the clock
 * is not synchronised, it only closes. Otherwise, if the adapter preference allows device settings
 * access or the admin check passes, it forwards the incoming intent to a settings screen for the
 * device type. If neither holds but some user is logged in, it opens the app's own
 * SystemSettingsFragment through ServiceFragmentLauncher. With no logged-in users and no access,
 * nothing opens.
 */
package com.zenvolio.service.settings.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.model.User;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.List;

public class SettingsActivity extends Activity {

    private FWController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the clock is not valid, don't do anything
        if (!Clock.isSynchronised()) {
            finish();
            return;
        }

        controller = FWController.getInstance();
        AuthenticationService authenticationService = controller.getAuthenticationService();

        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("adapter", 0);
        // The setting defaults to "true", so access is allowed unless the preference explicitly
        // holds another value.
        String configuration = sharedPreferences.getString("paramAllowDeviceSettingsAccess", "true");
        boolean allowDeviceSettingsAccess = Boolean.valueOf(configuration);
        if (allowDeviceSettingsAccess || isAdminUser()) {
            openSystemSettings(getIntent());
        } else if (authenticationService.hasLoggedInUsers()) {
        	launchSettingsFragment();
        }

        finish();
    }

	private void openSystemSettings(Intent intent) {
		
		// On other devices, the system is asked which activities handle the same intent, and the
		// first one from another package is started with an explicit component. Skipping this
		// app's own package stops the intent from coming back here. Only the component is set, so
		// the incoming action and extras are not passed on. If every handler belongs to this app,
		// nothing starts.
		if (!AndroidAdapterService.onGarminDevice()) {
			PackageManager packageManager = this.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

			// Forward to the first activity handling the intent that is not part of this application
			ResolveInfo realActivity = null;
			for (ResolveInfo info : activities) {
				System.out
						.println("SettingsActivity.openSystemSettings() packageName = "
								+ info.activityInfo.applicationInfo.packageName);

				if (!getApplicationContext().getPackageName().equals(info.activityInfo.applicationInfo.packageName)) {
					System.out.println("SettingsActivity.openSystemSettings() packageName is OK");
					realActivity = info;
					break;
				}
			}

			if (realActivity != null) {

				Intent intentLaunchRealActivity = new Intent();
				intentLaunchRealActivity.setComponent(new ComponentName(
						realActivity.activityInfo.applicationInfo.packageName, realActivity.activityInfo.name));
				startActivity(intentLaunchRealActivity);
			}
		} else if (AndroidAdapterService.onGarminFleet7x0Device()) {
			// Whatever action the incoming intent carried, this device type always gets the vendor
			// Android-settings action.
			startActivity(new Intent("com.garmin.action.ANDROID_SETTINGS"));
		} else {

			// On the remaining device type, only two vendor actions are recognised, each mapped to
			// a fixed component. Any other action starts nothing.
			if ("com.garmin.action.SETTINGS".equals(intent.getAction())) {
				Intent intentLaunchGarminSettings = new Intent();
				intentLaunchGarminSettings.setComponent(new ComponentName(
						"com.garmin.pnd.hydra", "com.garmin.pnd.hydra.SettingsActivity"));
				startActivity(intentLaunchGarminSettings);
			} else if ("com.garmin.action.ANDROID_SETTINGS".equals(intent.getAction())) {
				Intent intentLaunchAndroidSettings = new Intent();
				intentLaunchAndroidSettings.setComponent(new ComponentName(
						"com.android.systemui", "com.android.systemui.AndroidSettingsDispatcher"));
				startActivity(intentLaunchAndroidSettings);
			}

			
		}

	}

	private void launchSettingsFragment() {
		Intent intent = new Intent(getApplicationContext(), ServiceFragmentLauncher.class);
		intent.putExtra("serviceKey", "settings");
		intent.putExtra("fragmentClass",
				SystemSettingsFragment.class.getName());
		// CLEAR_TOP brings an existing launcher instance to the top instead of stacking another
		// one on the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    /**
     * True only when at least one user is logged in and the first one in the list has an id equal
     * to the fixed string. Other logged-in users are not checked.
     */
    private boolean isAdminUser() {
        List<User> loggedInUsers = controller.getAuthenticationService().getLoggedInUsers();
        return (loggedInUsers != null && loggedInUsers.size() > 0 && "25566".equals(loggedInUsers.get(0).getId()));

    }
}
