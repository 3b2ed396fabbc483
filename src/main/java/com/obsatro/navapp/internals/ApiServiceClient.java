package com.obsatro.navapp.internals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navui.api.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service client for the API service. The package for the API service is resolved by matching the name
 * of the API service className and by checking if it is available on the device.
 */
public class ApiServiceClient extends ServiceClient {

    private static final String TAG = "ApiServiceClient";

    // The fully qualified name of the service to search for in installed packages.
    private static final String SERVICE_TO_SEARCH = "com.obsatro.navui.api.ApiService";

    private static final String NAVUI_PACKAGE_NAME = "com.obsatro.navui.stocknavapp";

    private final String mPackageName;

    ApiServiceClient(Context context, ErrorCallback errorCallback) {
        super(context, errorCallback, TAG);

        // Look for only the first service that matches
        final List<PackageInfo> packagesList = context.getApplicationContext().getPackageManager().getInstalledPackages(
                PackageManager.GET_SERVICES);
        
        final Set<String> packageSet = getPackageNamesForServiceName(packagesList, SERVICE_TO_SEARCH);

        if (packageSet.isEmpty() || packageSet.contains(NAVUI_PACKAGE_NAME)) {
            mPackageName = NAVUI_PACKAGE_NAME;
            if (Log.D) {
                Log.d(TAG, "Defaulting to package " + mPackageName + " for the API service.");
            }
        } else {
            mPackageName = packageSet.iterator().next();
            if (Log.D) {
                Log.d(TAG, "Found package " + mPackageName + " for the API service.");
            }
        }
    }

    /**
     * Retrieves from a list of packages a set of all package names which contain a service with a name that
     * matches the given serviceName. Returned package names will be '.'-separated.
     *
     * @param packages
     *        the list of packages to filter
     * @param serviceName
     *        the name of the service to search for
     * @return a set of found package names
     */
    private static Set<String> getPackageNamesForServiceName(final List<PackageInfo> packages, final String serviceName) {
        final Set<String> packageNames = new HashSet<String>();

        for (PackageInfo pinfo : packages) {
            ServiceInfo[] serviceInfos = pinfo.services;
            if (serviceInfos == null) {
                continue;
            }
            for (ServiceInfo si : serviceInfos) {
                if (serviceName.equals(si.name)) {
                    packageNames.add(pinfo.packageName);
                    break;
                }
            }
        }

        return packageNames;
    }

    @Override
    protected Intent getServiceIntent() {
        Intent intentService = new Intent();
        intentService.setAction("com.obsatro.navui.api.START_API_SERVICE");
        intentService.setPackage(mPackageName);
        return intentService;
    }

}
