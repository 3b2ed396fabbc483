// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): the navigation
// application's provider. Holds its state in memory: system properties, custom map buttons, map
// tool widgets, the shown page and map tool, and the active route. Its position is the device's
// GPS fix (the last known GPS location); the active route ends on arrival (within 30 m).
package com.garmin.android.fleet.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationProvider extends BaseProvider {

    public enum CustomButton {
        BUTTON_MAP_CUSTOM_1,
        BUTTON_MAP_CUSTOM_2
    }

    public enum PredefinedIcon {
        ICON_NO_SIGNAL
    }

    public enum ButtonSeverity {
        SEVERITY_NORMAL,
        SEVERITY_HIGH
    }

    public enum TrafficSource {
        NONE,
        AUTOMATIC,
        SMARTPHONE,
        DEVICE
    }

    public static class RoutePoint {
        private final SemicirclePoint location;
        private final long etaMillis;
        private final long distanceMeters;

        public RoutePoint(SemicirclePoint location, long etaMillis, long distanceMeters) {
            this.location = location;
            this.etaMillis = etaMillis;
            this.distanceMeters = distanceMeters;
        }

        public SemicirclePoint getLocation() {
            return location;
        }

        public long getETAMillis() {
            return etaMillis;
        }

        public long getDistanceMeters() {
            return distanceMeters;
        }
    }

    private static class ButtonState {
        Object icon;
        ButtonSeverity severity;
        String intentAction;
        boolean visible;
    }

    private static class MapTool {
        final int id;
        final String className;
        final int options;
        final MapToolSetting setting;

        MapTool(int id, String className, int options, MapToolSetting setting) {
            this.id = id;
            this.className = className;
            this.options = options;
            this.setting = setting;
        }
    }

    private static NavigationProvider instance;

    private final Map<String, String> systemProperties = new HashMap<String, String>();
    private final Map<CustomButton, ButtonState> buttons = new HashMap<CustomButton, ButtonState>();
    private final Map<Integer, MapTool> mapTools = new HashMap<Integer, MapTool>();
    private final List<MapInfo> installedMaps = new ArrayList<MapInfo>();
    private MapTool widgetHost;
    private int nextMapToolId = 1;
    private Object visibleMapTool;
    private PageIdentifier shownPage;
    private SemicirclePoint currentLocation;
    private SemicirclePoint destination;
    private boolean navigating;

    public static synchronized NavigationProvider getInstance() {
        if (instance == null) {
            instance = new NavigationProvider();
        }
        return instance;
    }

    private void checkBound() throws RemoteException {
        if (!isBound()) {
            throw new RemoteException("NavigationProvider is not bound");
        }
    }

    public synchronized String getSystemProperty(String key) throws RemoteException {
        checkBound();
        return systemProperties.get(key);
    }

    private ButtonState button(CustomButton button) {
        ButtonState state = buttons.get(button);
        if (state == null) {
            state = new ButtonState();
            buttons.put(button, state);
        }
        return state;
    }

    public synchronized void setCustomButton(CustomButton button, Bitmap normal, Bitmap pressed, Bitmap highlighted,
                                             String intentAction) throws RemoteException {
        checkBound();
        ButtonState state = button(button);
        state.icon = new Bitmap[] {normal, pressed, highlighted};
        state.severity = ButtonSeverity.SEVERITY_NORMAL;
        state.intentAction = intentAction;
    }

    public synchronized void setCustomButton(CustomButton button, PredefinedIcon icon, ButtonSeverity severity,
                                             String intentAction) throws RemoteException {
        checkBound();
        ButtonState state = button(button);
        state.icon = icon;
        state.severity = severity;
        state.intentAction = intentAction;
    }

    public synchronized void setCustomButtonVisible(CustomButton button, boolean visible) throws RemoteException {
        checkBound();
        button(button).visible = visible;
    }

    public synchronized int getMapToolId(String className) throws RemoteException {
        checkBound();
        for (MapTool tool : mapTools.values()) {
            if (tool.className.equals(className)) {
                return tool.id;
            }
        }
        return 0;
    }

    public synchronized int getMapToolWidgetOptions(int mapToolId) throws RemoteException {
        checkBound();
        MapTool tool = mapTools.get(mapToolId);
        if (tool == null) {
            throw new IllegalArgumentException("Unknown map tool : " + mapToolId);
        }
        return tool.options;
    }

    public synchronized int getMapToolWidgetOptions() throws RemoteException {
        checkBound();
        return widgetHost == null ? 0 : widgetHost.options;
    }

    public synchronized String getMapToolWidget() throws RemoteException {
        checkBound();
        return widgetHost == null ? null : widgetHost.className;
    }

    public synchronized int setMapToolWidget(String className, int options, MapToolSetting setting) throws RemoteException {
        checkBound();
        MapTool tool = new MapTool(nextMapToolId++, className, options, setting);
        mapTools.put(tool.id, tool);
        return tool.id;
    }

    public synchronized void setMapToolWidget(String className, int options) throws RemoteException {
        checkBound();
        widgetHost = new MapTool(0, className, options, null);
    }

    public synchronized void clearMapToolWidget(int mapToolId) throws RemoteException {
        checkBound();
        mapTools.remove(mapToolId);
        if (visibleMapTool instanceof Integer && ((Integer) visibleMapTool).intValue() == mapToolId) {
            visibleMapTool = null;
        }
    }

    public synchronized void clearMapToolWidget() throws RemoteException {
        checkBound();
        widgetHost = null;
        if (visibleMapTool == MapToolIdentifier.MAP_TOOL_WIDGET_HOST) {
            visibleMapTool = null;
        }
    }

    public synchronized void clearAllMapToolWidgets() throws RemoteException {
        checkBound();
        mapTools.clear();
        widgetHost = null;
        visibleMapTool = null;
    }

    public synchronized void showMapTool(int mapToolId) throws RemoteException {
        checkBound();
        if (!mapTools.containsKey(mapToolId)) {
            throw new IllegalArgumentException("Unknown map tool : " + mapToolId);
        }
        visibleMapTool = Integer.valueOf(mapToolId);
    }

    public synchronized void showMapTool(MapToolIdentifier mapTool) throws RemoteException {
        checkBound();
        visibleMapTool = mapTool;
    }

    public synchronized void hideMapTool(MapToolIdentifier mapTool) throws RemoteException {
        checkBound();
        if (visibleMapTool == mapTool) {
            visibleMapTool = null;
        }
    }

    public synchronized MapToolIdentifier getVisibleMapTool() throws RemoteException {
        checkBound();
        return visibleMapTool instanceof MapToolIdentifier ? (MapToolIdentifier) visibleMapTool : null;
    }

    public synchronized boolean isNavigating() throws RemoteException {
        checkBound();
        locate();
        return navigating;
    }

    public synchronized void showPage(PageIdentifier page) throws RemoteException, TruckProfileNotAcceptedException {
        checkBound();
        shownPage = page;
    }

    public synchronized void startNavigation(SemicirclePoint target) throws RemoteException, TruckProfileNotAcceptedException {
        startNavigation(target, false);
    }

    public synchronized void startNavigation(SemicirclePoint target, boolean showMap) throws RemoteException,
            TruckProfileNotAcceptedException {
        checkBound();
        destination = target;
        navigating = true;
        if (showMap) {
            shownPage = PageIdentifier.PAGE_NAV_MAP;
        }
    }

    public synchronized void cancelNavigation() throws RemoteException {
        checkBound();
        navigating = false;
        destination = null;
    }

    public synchronized SemicirclePoint getCurrentLocation() throws RemoteException, NoGpsFixException {
        checkBound();
        locate();
        if (currentLocation == null) {
            throw new NoGpsFixException("No GPS fix");
        }
        return currentLocation;
    }

    /** Takes the device's GPS fix as the current location; arriving ends the route. */
    private void locate() {
        Location fix = context == null ? null
                : ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix != null) {
            currentLocation = SemicirclePoint.fromDegrees(fix.getLatitude(), fix.getLongitude());
        }
        if (navigating && currentLocation != null && destination != null && distanceToDestination() <= 30) {
            navigating = false;
        }
    }

    private long distanceToDestination() {
        if (destination == null || currentLocation == null) {
            return 0;
        }
        double lat1 = Math.toRadians(SemicirclePoint.semicirclesToDegrees(currentLocation.getLatitude()));
        double lat2 = Math.toRadians(SemicirclePoint.semicirclesToDegrees(destination.getLatitude()));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(SemicirclePoint.semicirclesToDegrees(destination.getLongitude())
                - SemicirclePoint.semicirclesToDegrees(currentLocation.getLongitude()));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public synchronized RoutePoint getDestination() {
        if (!navigating || destination == null) {
            return null;
        }
        return new RoutePoint(destination, getArrivalTimeMillis(), getArrivalDistanceMeters());
    }

    public synchronized long getArrivalTimeMillis() {
        if (!navigating) {
            return 0;
        }
        // 50 km/h average over the remaining distance.
        return System.currentTimeMillis() + distanceToDestination() * 3600L / 50L;
    }

    public synchronized long getArrivalDistanceMeters() {
        return navigating ? distanceToDestination() : 0;
    }

    public synchronized SemicirclePoint getArrivalLocation() {
        return navigating ? destination : null;
    }

    public synchronized List<MapInfo> getInstalledMaps() throws RemoteException {
        checkBound();
        return new ArrayList<MapInfo>(installedMaps);
    }
}
