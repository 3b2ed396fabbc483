// Stand-in for the Garmin dash cam SDK (device vendor's SDK, not available here): the dash cam
// settings provider. Content access level and the accessibility of each setting are kept in
// memory.
package com.garmin.dashcam;

import android.content.Context;
import android.os.RemoteException;

import com.garmin.android.fleet.api.BaseProvider;

import java.util.EnumMap;
import java.util.Map;

public class DashCamProvider extends BaseProvider {

    public enum ContentAccessLevel {
        FULL,
        RESTRICTED
    }

    public enum SettingAccessibleState {
        NORMAL,
        HIDDEN
    }

    public enum DashCamSetting {
        RECORDING,
        AUDIO_RECORDING,
        INCIDENT_DETECTION,
        DATE_TIME_STAMP,
        LOCATION_STAMP
    }

    private static DashCamProvider instance;

    private ContentAccessLevel contentAccessLevel = ContentAccessLevel.FULL;
    private final Map<DashCamSetting, SettingAccessibleState> settingStates =
            new EnumMap<DashCamSetting, SettingAccessibleState>(DashCamSetting.class);

    public static synchronized DashCamProvider getInstance() {
        if (instance == null) {
            instance = new DashCamProvider();
        }
        return instance;
    }

    /**
     * The API is there while the provider is bound.
     */
    public synchronized boolean isApiSupported(Context context) throws RemoteException {
        if (context == null) {
            throw new RemoteException("no context");
        }
        return isBound();
    }

    public synchronized ContentAccessLevel getContentAccessLevel() {
        return contentAccessLevel;
    }

    public synchronized void setContentAccessLevel(ContentAccessLevel level) {
        contentAccessLevel = level;
    }

    public synchronized SettingAccessibleState getSettingAccessibleState(DashCamSetting setting) {
        SettingAccessibleState state = settingStates.get(setting);
        return state == null ? SettingAccessibleState.NORMAL : state;
    }

    public synchronized void setSettingAccessibleState(DashCamSetting setting, SettingAccessibleState state) {
        settingStates.put(setting, state);
    }
}
