// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): map tools of the
// navigation map.
package com.garmin.android.fleet.api;

public enum MapToolIdentifier {
    MAP_TOOL_WIDGET_HOST
}
