/*
 * Collects the runtime permissions the app needs and asks for any that are missing. It then sends
 * the user to system settings for write-settings or overlay access, and restarts the app once
 * everything is granted. onCreate starts the chain. The runtime result arrives in
 * onRequestPermissionsResult, which moves on to the overlay request or restarts the app. The
 * overlay screen's result comes back through onActivityResult. allPermissionsGranted lets other
 * code check the same three conditions without showing anything.
 */
package com.zenvolio.service.adapter.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.android.AndroidVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles permission and overlay permissions.
 */
public class RequestPermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final Logger log = LogManager.createLogger("RequestPermissionsActivity");

    private static final int REQUEST_CODE_PERMISSIONS = 0;
    private static final int REQUEST_CODE_OVERLAY    = 1;

    /**
     * The static initializer calls FWController.getInstance() while this class loads, so that
     * instance must already be usable at that point.
     */
    private static List requiredPermissions = new ArrayList();
    static {
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requiredPermissions.add(Manifest.permission.SEND_SMS);
        requiredPermissions.add(Manifest.permission.RECEIVE_SMS);

        // Phone-state and call permissions are required only when the controller reports the
        // device has telephony.
        if (!FWController.getInstance().isWithoutTelephony()) {
            requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
            requiredPermissions.add(Manifest.permission.CALL_PHONE);
        }

        // Extra device-specific permission strings are added only when the adapter service reports
        // a matching device. The last one also requires a device version of at least 3.8.
        if (AndroidAdapterService.onGarminDevice()){
            requiredPermissions.add("com.garmin.android.fleet.permission.NAVIGATION_PROVIDER");
            requiredPermissions.add("com.garmin.android.fleet.permission.DEVICE_MANAGER_PROVIDER");
            requiredPermissions.add("com.garmin.android.platform.permission.SILENT_INSTALL");
            requiredPermissions.add("com.garmin.android.platform.permission.AUTO_UPDATE_CHECK_CONFIG");
        }

        if (AndroidAdapterService.onGarminFleet7x0DeviceWithAtLeastVersion(3.8f)) {
            requiredPermissions.add("com.garmin.dashcam.permission.DASHCAM_PROVIDER");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.request_permissions);
        List missingPermissions = findMissingPermissions();
        if (missingPermissions != null && !missingPermissions.isEmpty()) {
            // The raw list is turned into a String array for the request, and the answer arrives
            // in onRequestPermissionsResult with request code 0.
            ActivityCompat.requestPermissions(this, (String[])missingPermissions.toArray(new String[]{}), REQUEST_CODE_PERMISSIONS);
        } else {
            if (AndroidVersion.isAtLeast(Build.VERSION_CODES.M)) {
                log.debug("WRITE_SETTINGS => " + Settings.System.canWrite(FWController.getInstance()));
            }
            // Write settings is checked before overlay. When write settings is needed, this pass
            // opens only that settings screen and does not request the overlay.
            if (needsWriteSettings()) {
            	ensureWriteSettings();
            } else if (!hasOverlayPermission()) {
                requestOverlayPermission();
            }
        }
        super.onCreate(savedInstanceState);
    }
    
    private boolean ensureWriteSettings() {
        // Applies only from API M up to, but not including, O. Outside that range it returns true
        // without checking.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.M) && AndroidVersion.isBelow(Build.VERSION_CODES.O)) {
	    	boolean retval = Settings.System.canWrite(this);
	    	if(!retval) {
		    	log.debug(" " +  ! Settings.System.canWrite(FWController.getInstance()) );
		    	Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		    	intent.setData(Uri.parse("package:" + getPackageName()));
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	// Started without a result code, so no callback returns here when the user leaves
		    	// that screen.
		    	startActivity(intent);
		    	return false;
	    	}
        }
    	return true; 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {
        log.debug("onActivityResult : requestCode = " + requestCode + " ; result = " + result);
        // Restarts only when the overlay request returns with the permission now granted.
        // Otherwise the activity stays open.
        if (requestCode == REQUEST_CODE_OVERLAY && hasOverlayPermission()) {
            log.debug("Restarting app after all required permissions have been granted");
            finish();
            AndroidUtil.restartApp(7);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean granted = true;
            // permissions and grantResults are parallel arrays. A single denial makes granted
            // false, and then nothing further happens. With empty arrays the loop never runs and
            // granted stays true.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    log.debug("Permission : " + permissions[i] + ", was granted");
                } else {
                    log.debug("Permission : " + permissions[i] + ", was not granted");
                    granted = false;
                }
            }
            if (granted) {
                // After the runtime permissions are granted, the overlay request comes next. The
                // app restarts directly only if overlay access already exists.
                if (!hasOverlayPermission()) {
                    requestOverlayPermission();
                } else {
                    log.debug("Restarting app after all required permissions have been granted");
                    finish();
                    AndroidUtil.restartApp(7);
                }
            }
        }
    }

    /**
     * The View parameter has the form of a layout click handler. It restarts no matter what has
     * been granted.
     */
    public void handleRestart(View view) {
        log.debug("Restarting app after user requested the restart");
        finish();
        AndroidUtil.restartApp(7);
    }

    private static boolean needsWriteSettings() {
    	boolean retval = false;
        // True only on devices without telephony, from API M up to but not including O, when the
        // app cannot yet write system settings.
        if (FWController.getInstance().isWithoutTelephony() && AndroidVersion.isAtLeast(Build.VERSION_CODES.M) && AndroidVersion.isBelow(Build.VERSION_CODES.O)) {
        	retval = ! Settings.System.canWrite(FWController.getInstance());
        }
    	return retval;
    }
    
    public static boolean hasOverlayPermission() {
        boolean retval = true;
        // Before M, overlay access is treated as always granted.
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.M)) {
	        retval = Settings.canDrawOverlays(FWController.getInstance());
        }
        return retval;
    }

    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        // The package URI scopes the settings screen to this app. Its result comes back in
        // onActivityResult with request code 1.
        startActivityForResult(intent, REQUEST_CODE_OVERLAY);
    }


    public static boolean allPermissionsGranted() {
    	List missingPermissions = findMissingPermissions();
        // For example, on a device without telephony at API 24, with every runtime and overlay
        // permission granted but no write-settings access, this returns false.
        return  (missingPermissions == null || missingPermissions.isEmpty()) 
        		&& hasOverlayPermission() 
    			&& ! needsWriteSettings();
    }

    private static List findMissingPermissions() {
        // Stays null when nothing is missing, so callers check for both null and empty.
        List missingPermissions = null;
        for (Iterator iterator = requiredPermissions.iterator(); iterator.hasNext();) {
            String permission = (String) iterator.next();
            if (ContextCompat.checkSelfPermission(FWController.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                log.warn("Permission : " + permission + ", is not granted yet");
                if (missingPermissions == null) {
                    missingPermissions = new ArrayList();
                }
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }
}
