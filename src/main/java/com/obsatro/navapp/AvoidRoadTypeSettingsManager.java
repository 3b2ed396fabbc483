package com.obsatro.navapp;

/**
 * Returned by {@link NavAppClient#getAvoidRoadTypeSettingsManager()}: the api for the road types
 * that routes avoid.
 */
public interface AvoidRoadTypeSettingsManager {

    /**
     * The road types to avoid, created empty by
     * {@link NavAppClient#makeAvoidRoadTypeSettings()} and filled through its attributes.
     */
    public interface AvoidRoadTypeSettingsInfo extends Info {
    }
}
