package com.zenvolio.service.powermanagement.components;

import com.zenvolio.service.FWController;
import com.zenvolio.service.TouchEventInterceptorService;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.time.Clock;

import java.util.List;
import java.util.Map;

/**
 * The DevicePowerManager is a power management component which provides power save on device level.
 * <br><br>
 * It is controlled by the following configuration parameters :
 * <ul>
 * <li>paramDeviceTime : the time after a device should shut down</li>
 * <li>paramDeviceResetTime : the time after a device should reset</li>
 * <li>paramMinimumActivityDuration : the minimum activity duration after which a reset is allowed</li>
 * <li>paramMinimumIgnitionOffDuration : the minimum ignition off duration</li>
 * <li>paramTimeSinceLastTSE : the time since the last TSE after which a shutdown can occur</li>
 * <li>paramNoUserDeviceTime : the time when no user is logged in after which a device should shut down</li>
 * <li>paramNoUserDeviceResetTime : the time when no user is logged in after which a device should reset</li>
 * <li>paramDeviceReset : indicates whether a device should reset</li>
 * <li>paramDeviceShutdown : indicates whether a device should shutdown</li>
 * <li>paramDeviceTimeUncradled : the time after an uncradled device should shut down</li>
 * <li>paramMinimumUncradledDuration : the minimum uncradled duration before power save applies</li>
 * </ul>
 *
 */
public class DevicePowerManager implements PowerComponent, Runnable {


  private static final Logger log = LogManager.createLogger("powermanagement.device");

  /**
   * Cleared once a reset or shutdown is started. It only changes what getStatus reports; the run
   * loop ends through its own break.
   */
  private volatile boolean enabled = true;
  private volatile boolean ignitionOn;
  private volatile boolean remoteConnected;
  private volatile boolean userLoggedIn;
  /**
   * All timestamps are Clock.now() values, and each check compares a difference against a
   * configured duration in the same unit. Durations stay 0 until configured, so such a check
   * passes as soon as any time has elapsed. deviceReset and deviceShutdown default to false, so
   * nothing happens until they are configured.
   */
  private long bootTime;
  private volatile long connectedTime;
  private volatile long activityTime;
  private volatile long ignitionOffTime;
  /**
   * Stays 0 until event 13 or 14 arrives. Until then Clock.now() - userLoginTime is the full clock
   * value.
   */
  private volatile long userLoginTime;

  private Thread thread;
  private ScreenPowerManager screenPowerManager;

  private volatile long deviceTime;
  private volatile long deviceResetTime;
  private volatile long minimumActivityDuration;
  private volatile long timeSinceLastTse;
  private volatile long noUserDeviceTime;
  private volatile long noUserDeviceResetTime;
  private volatile long minimumIgnitionOffDuration;
  private volatile boolean deviceReset;
  private volatile boolean deviceShutdown;
  private volatile long deviceTimeUncradled;
  private volatile long minimumUncradledDuration;

  private PersistenceStore persistence;

  private FWController fwController;

  /**
   * Param identifying the time after a device should shut down
   */
  private final static String deviceTimeParam = "paramDeviceTime";
  /**
   * Param identifying the time after an uncradled device should shut down
   */
  private final static String deviceTimeUncradledParam = "paramDeviceTimeUncradled";
  /**
   * Param the time after a device should reset.
   */
  private final static String deviceResetTimeParam = "paramDeviceResetTime";
  /**
   * Param identifying the minimum ignition off duration
   */
  private final static String minimumIgnitionOffDurationParam = "paramMinimumIgnitionOffDuration";
  /**
   * Param identifying the minimum activity duration after which a reset is allowed
   */
  private final static String minimumActivityDurationParam = "paramMinimumActivityDuration";
  /**
   * Param identifying the time since the last TSE after which a shutdown can occur
   */
  private final static String timeSinceLastTseParam = "paramTimeSinceLastTSE";
  /**
   * Param identifying the time when no user is logged in after which a device should shut down.
   */
  private final static String noUserDeviceTimeParam = "paramNoUserDeviceTime";
  /**
   * Param identifying the time when no user is logged in after which a device should reset.
   */
  private final static String noUserDeviceResetTimeParam = "paramNoUserDeviceResetTime";
  /**
   * Param identifying the minimum uncradled duration before power save applies
   */
  private final static String minimumUncradledDurationParam = "paramMinimumUncradledDuration";
  /**
   * Param identifying whether a device should reset
   */
  private final static String deviceResetParam = "paramDeviceReset";
  /**
   * Param identifying whether a device should shut down
   */
  private final static String deviceShutdownParam = "paramDeviceShutdown";

  private final static String previousIgnitionOffTimeKey = "previousIgnitionOffTime";

  /**
   * Creates a DevicePowerManager
   *
   * @param screenPowerManager the ScreenPowerManager which is required by the DevicePowerManager
   */
  public DevicePowerManager(ScreenPowerManager screenPowerManager, PersistenceStore persistenceStore, AuthenticationService authenticationService) {
    persistence = persistenceStore;


    this.screenPowerManager = screenPowerManager;

    fwController = FWController.getInstance();

    // Measured from construction of this component, not from the actual device boot.
    bootTime = Clock.now();
    connectedTime = Clock.now();
    activityTime = Clock.now();

    List users = authenticationService.getLoggedInUsers();
    userLoggedIn = users != null && users.size() != 0;

    // A persisted ignition-off time lets the off duration count from the last recorded ignition
    // off rather than from this start. Without one, it counts from now.
    Long time = (Long) persistenceStore.get(previousIgnitionOffTimeKey, false);
    if (time != null) {
      ignitionOffTime = time.longValue();
      log.debug("PM: Restored ignition time from persistency : " + ignitionOffTime);
    }
    else {
      ignitionOffTime = Clock.now();
    }
  }

  /**
   * Gets the component id.
   *
   * @return the component id
   */
  @Override
  public String getComponentId() {
    return DevicePowerManager.class.getName();
  }

  /**
   * @param configuration see {@link PowerComponent#configurationUpdated(java.util.Map)}
   */
  @Override
  public void configurationUpdated(Map configuration) {
    // Each parameter only overwrites when present. A non-numeric value makes Long.parseLong throw,
    // leaving later parameters unread and the thread unstarted.
    String s;

    if ((s = (String) configuration.get(deviceTimeParam)) != null) {
      deviceTime = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(deviceTimeUncradledParam)) != null) {
      deviceTimeUncradled = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(deviceResetTimeParam)) != null) {
      deviceResetTime = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(minimumActivityDurationParam)) != null) {
      minimumActivityDuration = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(timeSinceLastTseParam)) != null) {
      timeSinceLastTse = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(noUserDeviceTimeParam)) != null) {
      noUserDeviceTime = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(noUserDeviceResetTimeParam)) != null) {
      noUserDeviceResetTime = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(minimumIgnitionOffDurationParam)) != null) {
      minimumIgnitionOffDuration = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(minimumUncradledDurationParam)) != null) {
      minimumUncradledDuration = Long.parseLong(s);
    }

    if ((s = (String) configuration.get(deviceResetParam)) != null) {
      deviceReset = Boolean.valueOf(s).booleanValue();
    }

    if ((s = (String) configuration.get(deviceShutdownParam)) != null) {
      deviceShutdown = Boolean.valueOf(s).booleanValue();
    }

    // Started on the first configuration so the loop never runs on unset flags. It is never
    // restarted once the loop has ended.
    if (thread == null) {
      thread = new Thread(this, "PM-Device");
      thread.start();
    }
  }

  /**
   * @param event see {@link PowerComponent#event(int, com.zenvolio.service.event.Event)}
   */
  @Override
  public void event(int type, Event event) {
    if (type == 0) {
      IgnitionEvent e = (IgnitionEvent) event;
      ignitionOn = e.isOn();

      // Boot ignition events update ignitionOn only, so a restored off time and the persisted
      // value stay untouched.
      if (e.isBootEvent()) {
        // Do nothing
      }
      else {

        if (!ignitionOn) {
          ignitionOffTime = Clock.now();
        }

        // Stored on ignition off and removed on ignition on, so a later start never restores an
        // off time from before the last ignition on.
        if (!ignitionOn) {
          persistence.put(previousIgnitionOffTimeKey, new Long(ignitionOffTime), false);
        }
        else {
          persistence.delete(previousIgnitionOffTimeKey);
        }

      }
    }
    else if (type == 17) {
      RemoteConnectionEvent e = (RemoteConnectionEvent) event;
      remoteConnected = e.isConnected();
      connectedTime = Clock.now();

      // Without an ignition input, losing the remote connection counts as ignition off.
      // ignitionOffTime is not updated here, so the off duration runs from the last recorded
      // ignition off.
      if (!remoteConnected) {
        if (!fwController.hasIgnitionInput()) {
          ignitionOn = false;
        }
      }
    }
    else if (type == 100) {
      activityTime = Clock.now();
    }
    else if (type == 13) {
      userLoggedIn = true;
      userLoginTime = Clock.now();
    }
    else if (type == 14) {
      userLoggedIn = false;
      userLoginTime = Clock.now();
    }
    else if (type == 57) {
      log.info("Under minimum analog voltage, shutting down");
      // Has no effect while deviceShutdown is false.
      shutdownSystem();
    }
  }

  /**
   * Gets the status of the DevicePowerManager.
   *
   * @return see {@link com.zenvolio.service.powermanagement.components.PowerComponent#STATUS_DISABLED} and {@link com.zenvolio.service.powermanagement.components.PowerComponent#STATUS_ENABLED}
   */
  @Override
  public int getStatus() {
    if (!enabled) {
      return PowerComponent.STATUS_DISABLED;
    }
    else {
      return PowerComponent.STATUS_ENABLED;
    }
  }

    @Override
    public void stop() {

    }

    /**
   * The run method of the DevicePowerManager which will check for certain device conditions.
   * <p>
   * The following checks are being performed at a regular interval :
   * <ul>
   * <li>Check for device reset to perform when ignition is still on</li>
   * <li>Check for device shutdown to perform when ignition is off</li>
   * <li>Check for device reset to perform when ignition is off</li>
   * </ul>
   * </p>
   * @see #shutdownSystem()
   * @see #resetSystem()
   */
  @Override
  public void run() {
    log.debug("PM: Logic start");

    long lastTouchTime;

    // Polls every 5 seconds. Each break ends the thread after the first reset or shutdown attempt,
    // even when shutdownSystem could not shut down.
    while (true) {
      lastTouchTime = getLastTouchTime();

      // Any Throwable from a check is logged and polling continues.
      try {
        if (ignitionOn) {
          // An ignition-on reset needs all of these: a remote connection, an uptime past
          // deviceResetTime, no touch within timeSinceLastTse (or no touch recorded and the screen
          // off), and either no user logged in or no activity for minimumActivityDuration.
          if (deviceReset && ignitionOn && remoteConnected && Clock.now() - bootTime > deviceResetTime && (((lastTouchTime == -1 && !fwController.isScreenOn()) || (Clock.now() - lastTouchTime) > timeSinceLastTse) &&
            ((userLoggedIn && (Clock.now() - activityTime) > minimumActivityDuration) || !userLoggedIn))) {
            log.debug("PM: The big check");
            resetSystem();
            break;
          }
        }
        else if ((Clock.now() - ignitionOffTime) > minimumIgnitionOffDuration
            && ((lastTouchTime == -1 && (!fwController.isScreenOn() || !AndroidAdapterService.onGarminDevice())) || (Clock.now() - lastTouchTime) > timeSinceLastTse)) {

          // Reached when ignition has been off longer than minimumIgnitionOffDuration and there
          // has been no recent touch. Shutdown is checked before reset, so it wins when both are
          // due.
          if (remoteConnected) {
            // The limit is deviceTime with a user logged in and noUserDeviceTime otherwise.
            // Example: with deviceTime 600, noUserDeviceTime 300 and no user, shutdown happens
            // once more than 300 units have passed since ignition off.
            if (deviceShutdown && (Clock.now() - ignitionOffTime) > (userLoggedIn ? deviceTime : noUserDeviceTime)) {
              log.debug("PM: ignitionTime > paramDeviceTime | paramNoUserDeviceTime");
              shutdownSystem();
              break;
            }
            if (deviceReset && (Clock.now() - bootTime) > deviceResetTime) {
              if (userLoggedIn && (Clock.now() - activityTime) > minimumActivityDuration) {
                log.debug("PM: activityTime > paramMinimumActivityDuration");
                resetSystem();
                break;
              }
              if (!userLoggedIn && (Clock.now() - userLoginTime) > noUserDeviceResetTime) {
                log.debug("PM: !userLoggedIn && userLoginTime > paramNoUserDeviceResetTime reset");
                resetSystem();
                break;
              }
            }
          }
          else if (!remoteConnected && (Clock.now() - connectedTime) > minimumUncradledDuration) {
            // While uncradled, both limits count from connectedTime, the last connection change,
            // not from ignition off.
            if (deviceShutdown && (Clock.now() - connectedTime) > deviceTimeUncradled) {
              log.debug("PM: connectedTime > paramDeviceTimeUncradled");
              shutdownSystem();
              break;
            }
            if ((deviceReset && (Clock.now() - bootTime) > deviceResetTime)) {
              log.debug("PM: bootTime > paramDeviceResetTime");
              resetSystem();
              break;
            }
          }

        }
      }
      catch (Throwable t) {
        log.warn("PM: Check failed : " + t);
      }

      try {
        Thread.sleep(5000);
      }
      catch (InterruptedException e) {
      }
    }
  }

  private long getLastTouchTime() {
    return TouchEventInterceptorService.getLastTouchTime();
  }

  private void resetSystem() {
    // Repeats the callers' check so that a direct call can never reboot with resets disabled.
    if (!deviceReset) {
      return;
    }

    // Cleared before rebooting so getStatus reports disabled from this point on.
    enabled = false;
    log.info("Reset system.");
    AndroidUtil.reboot();
  }

  private void shutdownSystem() {
    if (!deviceShutdown) {
      return;
    }

    enabled = false;

    if (AndroidUtil.canShutdown()) {
      log.info("Shutting down system.");
      // Removed before shutting down, so the next start counts the ignition-off time from its own
      // start.
      persistence.delete(previousIgnitionOffTimeKey);
      AndroidUtil.shutdown();
    }
    else {
      log.warn("Unable to shutdown system");
    }
  }
}
