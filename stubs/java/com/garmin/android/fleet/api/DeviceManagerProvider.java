// Stand-in for the Garmin fleet SDK (device vendor's SDK, not available here): the device
// manager provider. Keeps the device settings it is given in memory (locked settings, sleep in
// dock, master volume and mute, dash cam application state, screen state, default APN, start-up
// state).
package com.garmin.android.fleet.api;

import android.media.AudioManager;
import android.os.RemoteException;

import java.util.EnumMap;
import java.util.Map;

public class DeviceManagerProvider extends BaseProvider {

    public enum SettingLock {
        WIFI,
        BLUETOOTH,
        SYNC,
        GPS
    }

    private static DeviceManagerProvider instance;

    private final Map<SettingLock, Boolean> locks = new EnumMap<SettingLock, Boolean>(SettingLock.class);
    private boolean sleepInDockEnabled;
    private boolean masterMute;
    private int masterVolume = 6;
    private boolean masterVolumeLocked;
    private boolean dashCamApplicationDisabled;
    private boolean screenEnabled = true;
    private String defaultApnName;
    private String defaultApn;
    private boolean startupCompleted;
    private boolean startupWarningAccepted;

    public static synchronized DeviceManagerProvider getInstance() {
        if (instance == null) {
            instance = new DeviceManagerProvider();
        }
        return instance;
    }

    private void checkBound() throws RemoteException {
        if (!isBound()) {
            throw new RemoteException("DeviceManagerProvider is not bound");
        }
    }

    public synchronized void setSettingLocked(SettingLock setting, boolean locked) throws RemoteException {
        checkBound();
        locks.put(setting, locked);
    }

    public synchronized boolean isSettingLocked(SettingLock setting) throws RemoteException {
        checkBound();
        Boolean locked = locks.get(setting);
        return locked != null && locked.booleanValue();
    }

    public synchronized void setSleepInDockEnabled(boolean enabled) throws RemoteException {
        checkBound();
        sleepInDockEnabled = enabled;
    }

    public synchronized void setMasterMute(boolean mute) throws RemoteException {
        checkBound();
        masterMute = mute;
    }

    public synchronized void setMasterVolume(int volume, boolean locked) throws RemoteException {
        checkBound();
        if (volume < 0 || volume > 10) {
            throw new IllegalArgumentException("Volume out of range : " + volume);
        }
        masterVolume = volume;
        masterVolumeLocked = locked;
    }

    public synchronized int getNavigationAudioStreamType() throws RemoteException {
        checkBound();
        return AudioManager.STREAM_MUSIC;
    }

    public synchronized boolean isDashCamApplicationDisabled() throws RemoteException, UnmetPreconditionException {
        checkBound();
        return dashCamApplicationDisabled;
    }

    public synchronized void setDashCamApplicationDisabled(boolean disabled) throws RemoteException,
            UnmetPreconditionException {
        checkBound();
        dashCamApplicationDisabled = disabled;
    }

    public synchronized void enableScreen() throws RemoteException {
        checkBound();
        screenEnabled = true;
    }

    public synchronized void disableScreen() throws RemoteException {
        checkBound();
        screenEnabled = false;
    }

    public synchronized boolean isScreenEnabled() throws RemoteException {
        checkBound();
        return screenEnabled;
    }

    public synchronized String getDefaultApn() throws RemoteException {
        checkBound();
        return defaultApn;
    }

    public synchronized void setDefaultApn(String name, String apn) throws RemoteException {
        checkBound();
        defaultApnName = name;
        defaultApn = apn;
    }

    public synchronized void notifyStartupCompleted() throws RemoteException {
        checkBound();
        startupCompleted = true;
    }

    public synchronized void acceptStartupWarning() throws RemoteException {
        checkBound();
        startupWarningAccepted = true;
    }
}
