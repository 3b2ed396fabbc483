/*
 * Handles the reply to the traffic-configuration query sent by GarminNavigationInitializer and
 * brings Garmin's live-traffic state, traffic source and lock in line with the adapter's settings.
 * Differences are pushed back as separate broadcasts: one to enable or disable live traffic, and
 * one to set source and lock. Traffic logs are deleted on every reply, whether or not Garmin
 * answered.
 */
package com.zenvolio.service.adapter.implementations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.fleet.api.NavigationProvider;

class TrafficConfigReceiver extends BroadcastReceiver {
    final GarminNavigationInitializer initializer;

    TrafficConfigReceiver(GarminNavigationInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Current configurations determined by Garmin
        if (getResultCode() == 1) {
            // Passing true makes an empty bundle when no extras came back, so the lookups below
            // fall back to false and a null source.
            Bundle trafficConfigrationSettings = getResultExtras(true);

            boolean liveTrafficEnabled = trafficConfigrationSettings.getBoolean("com.garmin.android.fleet.intent.extra.ENABLE_LIVE_TRAFFIC", false);
            boolean trafficSourceLocked = trafficConfigrationSettings.getBoolean("com.garmin.android.fleet.intent.extra.LOCK_LIVE_TRAFFIC", false);
            NavigationProvider.TrafficSource trafficSource = (NavigationProvider.TrafficSource) trafficConfigrationSettings.getSerializable("com.garmin.android.fleet.intent.extra.TRAFFIC_SOURCE");

            GarminProviderManager.log.debug("Garmin live traffic enabled = " + liveTrafficEnabled
                    + " ; traffic source = " + trafficSource + " ; locked = " + trafficSourceLocked);

            // Live traffic is sent only when Garmin's state differs from the adapter's desired
            // value.
            if (liveTrafficEnabled != initializer.owner.adapter.liveTraffic) {
                GarminProviderManager.log.debug("Setting Garmin live traffic enabled => " + initializer.owner.adapter.liveTraffic);

                Intent intentEnableLiveTraffic = new Intent("com.garmin.android.fleet.intent.action.ENABLE_LIVE_TRAFFIC");
                intentEnableLiveTraffic.putExtra("com.garmin.android.fleet.intent.extra.ENABLE_LIVE_TRAFFIC", initializer.owner.adapter.liveTraffic);
                initializer.owner.adapter.controller.sendBroadcast(intentEnableLiveTraffic);
            }

            // The source is enforced only when the adapter wants it locked and Garmin reports a
            // missing or different source, compared by name; a change in the lock flag alone also
            // triggers an update.
            if ((initializer.owner.adapter.trafficSourceLocked && (trafficSource == null || !trafficSource.toString().equals(initializer.owner.adapter.trafficSourceSetting)))
                    || (trafficSourceLocked != initializer.owner.adapter.trafficSourceLocked)) {

                Intent intentSetTrafficConfiguration = new Intent("com.garmin.android.fleet.intent.action.SET_TRAFFIC_CONFIGURATION");

                if (initializer.owner.adapter.trafficSourceLocked && (trafficSource == null || !trafficSource.toString().equals(initializer.owner.adapter.trafficSourceSetting))) {
                    GarminProviderManager.log.debug("Setting Garmin traffic source => " + initializer.owner.adapter.trafficSourceSetting);
                    // trafficSourceSetting must be the name of a TrafficSource constant, since
                    // valueOf throws IllegalArgumentException otherwise.
                    intentSetTrafficConfiguration.putExtra("com.garmin.android.fleet.intent.extra.TRAFFIC_SOURCE", NavigationProvider.TrafficSource.valueOf(initializer.owner.adapter.trafficSourceSetting));
                }

                // Only changed fields are added. For example, a matching source with only the lock
                // differing sends an intent carrying just the lock extra.
                if (trafficSourceLocked != initializer.owner.adapter.trafficSourceLocked) {
                    GarminProviderManager.log.debug("Setting Garmin traffic source locked => " + initializer.owner.adapter.trafficSourceLocked);
                    intentSetTrafficConfiguration.putExtra("com.garmin.android.fleet.intent.extra.LOCK_LIVE_TRAFFIC", initializer.owner.adapter.trafficSourceLocked);
                }

                initializer.owner.adapter.controller.sendBroadcast(intentSetTrafficConfiguration);
            }
        }

        // Runs for every reply, including when the result code is not 1.
        initializer.owner.deleteTrafficLogs();
    }
}
