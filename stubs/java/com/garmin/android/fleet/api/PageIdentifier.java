// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): navigation pages.
package com.garmin.android.fleet.api;

public enum PageIdentifier {
    PAGE_NAV_MAP,
    PAGE_NAV_WHERE_TO
}
