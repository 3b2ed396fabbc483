package com.obsatro.navapp.internals;

/**
 * Version of this SDK, read by reflection from {@link com.obsatro.navapp.Build.Version}.
 * API_LEVEL is the level of the messages sent to NavApp; it is the highest {@link Since} level that
 * the data types of this SDK name.
 */
public final class VersionConfig {

    public static final int API_LEVEL = 11;

    public static final String SDK_VERSION = "11";

    private VersionConfig() {
    }
}
