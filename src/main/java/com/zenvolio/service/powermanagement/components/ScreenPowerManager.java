/*
 * Keeps the screen awake through a wake lock under the key "pm_screen" and releases it once
 * ignition is off or the device is disconnected and the screen has been idle past the configured
 * timeout. Ignition and connection events set two flags, and those events, the polling thread and
 * ScreenStateReceiver all share lastScreenOffTime as the start of the idle countdown. The first
 * configurationUpdated call must come before anything else works: it registers the receiver and
 * starts a thread that checks once a second, forever, whether to release.
 */
package com.zenvolio.service.powermanagement.components;

import android.content.Intent;
import android.content.IntentFilter;

import com.zenvolio.service.FWController;
import com.zenvolio.service.TouchEventInterceptorService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

/**
 * The ScreenPowerManager is a powermanagement component providing power save on Screen level.
 *
 * It is controlled by the following configuration parameters :
 * <ul>
 * <li>paramScreenTime : time after a screen should turn off when connected
 * <li>paramScreenTimeUncradled : time after a screen should turn off when not connected
 * <li>paramApplicationAvailabilityEvent : event name passed along when requesting the screen
 * </ul>
 *
 */
public class ScreenPowerManager implements ConfigurationObserver, EventObserver, PowerComponent, Runnable {

    private final static Logger log = LogManager.createLogger("powermanagement.screen");

    private final static String screenTimeParam = "paramScreenTime";
    private final static String screenTimeUncradledParam = "paramScreenTimeUncradled";
    private final static String applicationAvailabilityEventParam = "paramApplicationAvailabilityEvent";

    private volatile boolean ignitionOn;
    private volatile boolean remoteConnected;
    /**
     * Set after the first configuration update, so the receiver and the thread are set up only
     * once.
     */
    private boolean initialized;
    /**
     * The screen state last seen by the polling thread, which compares it with the controller's
     * each second to detect changes.
     */
    private boolean screenOn;
    /**
     * Both timeouts stay 0 until configured.
     */
    private long screenTime;
    private long screenTimeUncradled;
    private String applicationAvailabilityEvent;
    private Thread thread;

    private FWController fwController;

    private final static String screenKey = "pm_screen";

    /**
     * -1 means no countdown is running; any other value is when it started. It is package-private
     * so ScreenStateReceiver can write it.
     */
    long lastScreenOffTime = -1;

    public ScreenPowerManager() {
        super();
        fwController = FWController.getInstance();
    }

    /**
     * see {@link EventObserver#event(int,Event)}
     * @param event
     */
    @Override
    public void event(int type, Event event) {
        if (type == 0) { // Ignition
            IgnitionEvent e = (IgnitionEvent) event;
            ignitionOn = e.isOn();

            if (ignitionOn) {
                requestScreenOn();
            }
        } else if (type == 17) { // Cradle
            RemoteConnectionEvent e = (RemoteConnectionEvent) event;
            remoteConnected = e.isConnected();

            if (remoteConnected) {
                requestScreenOn();
            } else {
                // Clearing ignition on disconnect keeps power save needed after reconnecting,
                // until an ignition event reports it on again.
                ignitionOn = false;
            }
        } else if (type == 202 || type == 20) {
            requestScreenOn();
        }

        // Each event restarts the idle countdown while power save applies.
        if (isPowerSaveNeeded()) {
            lastScreenOffTime = Clock.now();
        }
    }

    /**
     * see {@link ConfigurationObserver#configurationUpdated(Map)}
     * @param configuration
     */
    @Override
    public void configurationUpdated(Map configuration) {
        String s;

        if ((s = (String) configuration.get(applicationAvailabilityEventParam)) != null) {
            applicationAvailabilityEvent = s;
        }

        if ((s = (String) configuration.get(screenTimeParam)) != null) {
            screenTime = Long.parseLong(s);
        }

        if ((s = (String) configuration.get(screenTimeUncradledParam)) != null) {
            screenTimeUncradled = Long.parseLong(s);
        }

        // Later updates only change the timeouts, which the polling thread picks up on its next
        // tick.
        if (!initialized) {
            registerScreenReceiver();
            initialized = true;
        }
    }

    private void registerScreenReceiver() {
        if (initialized) {
            return;
        }

        // The assignment records the current state for the polling loop before the thread starts.
        if (screenOn = fwController.isScreenOn()) {
            requestScreenOn();
        }

        if (isPowerSaveNeeded()) {
            lastScreenOffTime = Clock.now();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        fwController.registerReceiver(new ScreenStateReceiver(this), filter);

        if (thread == null) {
            thread = new Thread(this, "PM-Screen");
            thread.start();
        }
    }

    @Override
    public int getStatus() {
        if (!fwController.isScreenOn()) {
            return PowerComponent.STATUS_DISABLED;
        } else {
            return PowerComponent.STATUS_ENABLED;
        }
    }

    @Override
    public String getComponentId() {
        return "screen";
    }

    @Override
    public void run() {
        boolean isScreenOn;
        long lastTouchTime;

        while (true) {
            isScreenOn = fwController.isScreenOn();

            if (screenOn != isScreenOn) {
                screenOn = !screenOn;

                // Screen turned off: no power save timer running
                if (!screenOn) {
                    lastScreenOffTime = -1;
                }

                // When the screen comes on, the wake lock is taken again, and the countdown
                // restarts only if power save applies.
                if (lastScreenOffTime == -1 && screenOn) {
                    // Screen turned on: restart the power save timer
                    if (isPowerSaveNeeded()) {
                        lastScreenOffTime = Clock.now();
                    }

                    requestScreenOn();
                }
            }

            try {
                lastTouchTime = getLastTouchTime();

                if (isPowerSaveNeeded() && lastScreenOffTime != -1) // Ignition off or not connected
                {
                    // Both the last touch and the countdown start must be older than the timeout;
                    // -1 for the touch time counts as passed. With screenTime 30000, a countdown
                    // started at 1000 and a touch at 5000, the lock is released at now 36000; a
                    // touch at 10000 delays it until after 40000.
                    if (remoteConnected && ((lastTouchTime == -1 || (Clock.now() - lastTouchTime) > screenTime) && (Clock.now() - lastScreenOffTime) > screenTime)) {
                        releaseScreen();
                    } else if (!remoteConnected && (lastTouchTime == -1 || (Clock.now() - lastTouchTime) > screenTimeUncradled) && (Clock.now() - lastScreenOffTime) > screenTimeUncradled) // Not remoteConnected
                    {
                        releaseScreen();
                    }
                }
            } catch (Throwable t) {
                log.error("Screen release check failed", t);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The screen is held permanently only while ignition is on and the device is connected.
     */
    final boolean isPowerSaveNeeded() {
        return (!ignitionOn || !remoteConnected);
    }

    private long getLastTouchTime() {
        return TouchEventInterceptorService.getLastTouchTime();
    }

    private void requestScreenOn() {
        // The event name is null until the configuration supplies it.
        fwController.acquireWakeLock(screenKey, applicationAvailabilityEvent, true);
    }

    private void releaseScreen() {
        // Checks the condition again, so nothing is released once ignition is on and the device is
        // connected again.
        if (isPowerSaveNeeded()) {
            fwController.releaseWakeLock(screenKey);
            lastScreenOffTime = -1;
        }
    }

    @Override
    public void stop() {

    }
}
