/*
 * Logs network changes reported by the ConnectivityManager held by an AndroidAdapterService. On
 * platform versions before M, it also binds the whole process to each network that becomes
 * available.
 */
package com.zenvolio.service.adapter.implementations;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.zenvolio.service.util.android.AndroidVersion;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final AndroidAdapterService owner;

    NetworkChangeCallback(AndroidAdapterService owner) {
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        // Either lookup may return null, so each is logged only when present.
        NetworkInfo info = owner.connectivityManager.getActiveNetworkInfo();
        if (info != null) AndroidAdapterService.LOGGER.debug("Current network : " + info.getExtraInfo());
        info = owner.connectivityManager.getNetworkInfo(network);
        if (info != null) AndroidAdapterService.LOGGER.debug("Network route available : " + info.getExtraInfo());
        // From M on, this callback binds nothing and only logs.
        if (!AndroidVersion.isAtLeast(Build.VERSION_CODES.M)) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
        super.onAvailable(network);
    }

    @Override
    public void onLost(Network network) {
        NetworkInfo info = owner.connectivityManager.getNetworkInfo(network);
        if (info != null) AndroidAdapterService.LOGGER.debug("Network route lost : " + info.getSubtypeName());
        super.onLost(network);
    }
}
