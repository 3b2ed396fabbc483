// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): one installed map.
package com.garmin.android.fleet.api;

public class MapInfo {

    private final String fullName;
    private final String version;
    private final boolean enabled;

    public MapInfo(String fullName, String version, boolean enabled) {
        this.fullName = fullName;
        this.version = version;
        this.enabled = enabled;
    }

    public String getFullName() {
        return fullName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
