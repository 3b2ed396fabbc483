/*
 * Tracks which users are logged in on the device and which of them is the driver. The user list,
 * credentials, iButton keys, the driver and any pending forced logout are kept in the shared
 * PersistenceStore, so they survive a restart. A raw ID from the keyboard, an iButton, a
 * tachograph card or a remote unit goes through the matching AuthenticationMethod in authenticate
 * to become a stored user. login and logout then update the persisted list, the driver, the buzzer
 * output and post login or logout events. The event handler reacts to movement, ignition, tacho,
 * iButton, remote and list-update events, and may schedule a forced logout that a repeating
 * ManagedTimer carries out in timerUpdate. start wires the persistence, event, device and question
 * services and only then registers for events.
 */
package com.zenvolio.service.authentication;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.TouchEventInterceptorService;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.method.AuthenticationMethod;
import com.zenvolio.service.authentication.method.IButtonMethod;
import com.zenvolio.service.authentication.method.KeyboardMethod;
import com.zenvolio.service.authentication.method.TachoMethod;
import com.zenvolio.service.authentication.model.Credential;
import com.zenvolio.service.authentication.model.IButton;
import com.zenvolio.service.authentication.parser.CredentialParser;
import com.zenvolio.service.authentication.parser.IButtonsParser;
import com.zenvolio.service.authentication.parser.UserDataParser;
import com.zenvolio.service.authentication.views.Login;
import com.zenvolio.service.authentication.views.WarningDialog;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AuthenticationFailedEvent;
import com.zenvolio.service.event.types.AuthenticationUILogoutEvent;
import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;
import com.zenvolio.service.event.types.IButtonEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.LoginEvent;
import com.zenvolio.service.event.types.LogoutEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.event.types.RemoteLoginEvent;
import com.zenvolio.service.event.types.RemoteLogoutEvent;
import com.zenvolio.service.event.types.TachoDriverEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.service.views.ServiceSwitcher;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as activity listener, configuration observer, event observer and timer
 * listener. Activity callbacks, configuration maps, bus events and force-logout ticks therefore
 * all change the same flags and store entries; login, logout and configurationUpdated are
 * synchronized on it.
 */
public class AuthenticationService implements ActivityListener,
    ConfigurationObserver, EventObserver, TimerListener, ServiceComponent {

  /**
   * Keys read from the configuration map in configurationUpdated. Each value arrives as a String
   * and changes its field only when the key is present.
   */
  private static final String REMOTE_AUTHENTICATION_PARAM = "paramRemoteAuthentication";
  private static final String BUZZER_IO_PORT_PARAM = "paramBuzzerIOPort";
  private static final String BUZZ_TIME_PARAM = "paramBuzzTime";
  private static final String LOGOUT_ON_IGNITION_OFF_PARAM = "paramLogoutOnIgnitionOff";
  private static final String REMEMBER_LOGIN_PARAM = "paramRememberLogin";
  private static final String LOGOUT_TIMEOUT_PARAM = "paramLogoutTimeout";
  private static final String LOGOUT_POPUP_ENABLED_PARAM = "paramLogoutPopupEnabled";
  private static final String DRIVE_WARN_PARAM = "paramDriveWarn";
  private static final String DRIVE_WARN_SIGNAL_REPEAT_TIME_PARAM = "paramDriveWarnSignalRepeatTime";
  private static final String LOGIN_WHILE_DRIVE_PARAM = "paramLoginWhileDrive";
  private static final String SWITCH_APPLICATION_PARAM = "paramSwitchApplication";
  private static final String LOGIN_SWITCH_APPLICATION_PARAM = "paramLoginSwitchApplication";
  private static final String IBUTTON_AUTHENTICATION_PARAM = "paramIButtonAuthentication";
  private static final String LOGOUT_TRIP_BUSY_PARAM = "paramLogoutTripBusy";
  private static final String TACHO_DRIVER_FORCE_LOGOUT_DELAY_PARAM =
      "paramTachoDriverForceLogoutDelay";
  private static final String MANUAL_LOGOUT_OVERRIDE_PARAM = "paramManualLogoutOverride";
  private static final String FORCE_LOGOUT_AFTER_LAST_TSE_PARAM = "paramForceLogoutAfterLastTSE";
  private static final String TACHO_ID_CUT_PARAM = "paramTachoIdCut";
  private static final String HIDE_DRIVER_NAME_PARAM = "paramHideDriverName";
  private static final String WIFI_CONNECTION_MANAGEMENT_PARAM = "paramWifiConnectionManagement";
  private static final String BLUETOOTH_CONNECTION_MANAGEMENT_PARAM =
      "paramBluetoothConnectionManagement";
  private static final String WIFI_FORCE_LOGOUT_DELAY_PARAM = "paramWifiForceLogoutDelay";
  private static final String BLUETOOTH_FORCE_LOGOUT_DELAY_PARAM = "paramBluetoothForceLogoutDelay";

  /**
   * Names matched against AuthenticationMethod.getName() in findAuthMethod. login and the
   * remote-login branch also map them to the numeric event types 0 to 3.
   */
  public static final String IBUTTON_METHOD = "ibutton";
  public static final String KEYBOARD_METHOD = "keyboard";
  public static final String TACHO_METHOD = "tacho";
  public static final String REMOTE_METHOD = "remote";

  /**
   * Played when a tacho card is pulled while a user is still logged in.
   */
  public static final int OVERSPEED_ALERT_SOUND = R.raw.alertoverspeed;

  /**
   * Keys into the PersistenceStore. USERS, LOGGED_IN_USERS, IBUTTONS and CREDENTIALS hold lists;
   * the others hold single values.
   */
  private static final String USERS_KEY = "users";
  private static final String LOGGED_IN_USERS_KEY = "loggedInUsers";
  private static final String DRIVER_KEY = "driver";
  private static final String IBUTTONS_KEY = "ibuttons";
  private static final String CREDENTIALS_KEY = "credentials";
  private static final String FORCE_LOGOUT_START_TIME_KEY = "forceLogoutStartTime";
  private static final String FORCE_LOGOUT_TIME_KEY = "forceLogoutTime";
  private static final String FORCE_LOGOUT_UI_KEY = "forceLogoutUI";
  private static final String MANUAL_LOGIN_KEY = "manualLogin";
  private static final String AUTOMATIC_LOGOUT_DELAY_PARAM = "paramAutomaticLogoutDelay";
  private static final String PASSENGER_REGISTRATION_PARAM = "paramPassengerRegistration";
  private static final String AUTHENTICATE_IBUTTON_EVENT_PARAM =
      "paramAuthenticateIButtonEvent";
  private static final String AUTHENTICATE_TACHO_DRIVER_EVENT_PARAM =
      "paramAuthenticateTachoDriverEvent";

  static final Logger LOG = LogManager.createLogger("authentication.AuthenticationService");

  /**
   * Behaviour flags and runtime state. The flags are set from configuration; ignitionOn, moving,
   * remoteConnected and remoteReady follow incoming events.
   */
  private boolean passengerRegistration;
  private boolean authenticateIButtonEvent;
  private boolean authenticateTachoDriverEvent;
  private boolean ignitionOn;
  /**
   * Set at the end of start. It lets configurationUpdated skip updateBuzzer until adapterManager
   * has been assigned.
   */
  private boolean started;
  private boolean remoteConnected;
  /**
   * Becomes true once a remote unit may take over the login. Once set here it is not cleared
   * again; it is set by a manual login at start, by the first remote connection with users logged
   * in, or by a forced switchToApplication.
   */
  private boolean remoteReady;
  private boolean moving;
  /**
   * True while the login activity (ACTLI) has started. Several branches use it to tell an ongoing
   * login dialog apart from an idle logged-in state.
   */
  private boolean loginProcedureActive;

  /**
   * The running buzzer-timeout thread, if any. updateBuzzer interrupts it before starting a new
   * one or when the buzzer goes off.
   */
  Thread buzzerThread;
  /**
   * Output port toggled through the adapter permissions; buzzTime of 0 means no timeout thread is
   * started.
   */
  int buzzerIoPort = 2;
  long buzzTime;

  private QuestionService reportingService;

  /**
   * Created lazily by scheduleForceLogout and reused afterwards. It ticks every 2000 ms and each
   * tick runs timerUpdate.
   */
  private ManagedTimer forceLogoutTimer;
  /**
   * logoutUiSent ensures the logout dialog event is posted only once per scheduled forced logout.
   * forceLogoutShowUi decides whether a tick may post it at all.
   */
  private boolean logoutUiSent, forceLogoutShowUi;
  /**
   * Last tacho driver event, kept only while authenticateTachoDriverEvent is on. It lets a card
   * inserted while moving be authenticated once the vehicle stops.
   */
  private TachoDriverEvent lastTachoEvent;
  Context context;

  private boolean logoutOnIgnitionOff;
  private long automaticLogoutDelay;
  private boolean rememberLogin = true;
  /**
   * Milliseconds; getLogoutTimeoutSeconds turns the default 10000 into 10.
   */
  private long logoutTimeout = 10000;
  private boolean logoutPopupEnabled = true;
  private boolean remoteAuthentication;
  private boolean driveWarn;
  /**
   * Seconds between repeated warning sounds; -1 disables the repeat.
   */
  private long driveWarnSignalRepeatTime = -1L;
  private boolean loginWhileDrive;
  private String switchApplication;
  private String loginSwitchApplication;
  private boolean iButtonAuthentication;
  private boolean logoutTripBusy;
  private long tachoDriverForceLogoutDelay;
  private boolean manualLogoutOverride;
  private long forceLogoutAfterLastTse;
  boolean wifiConnectionManagement;
  boolean bluetoothConnectionManagement;
  private boolean hideDriverName;
  /**
   * In-memory copy of the persisted driver. It is reloaded in start and kept in step by setDriver.
   * Callers use its null check to decide whether a new login becomes the driver.
   */
  private User currentDriver;
  /**
   * 3 * 60 * 60 * 1000 = 10,800,000 ms, i.e. three hours. A configured value of -1 disables the
   * forced logout for this link.
   */
  private long wifiForceLogoutDelay = 3 * 60 * 60 * 1000;
  private long bluetoothForceLogoutDelay = 3 * 60 * 60 * 1000;

  private ActivityManager2 activityManager;

  DeviceAdapter adapterManager;
  private PersistenceStore persistentStore;
  private EventService eventBus;
  private TaskManagerComponents taskManager;
  private StateManager stateManager;
  private int tachoIdCut;

  /**
   * Raw list of AuthenticationMethod instances. It is searched in insertion order, so the first
   * method whose name matches wins.
   */
  private List authMethods = new ArrayList();

  /**
   * Registers the iButton, keyboard and tacho methods. No method is registered under
   * REMOTE_METHOD, so authenticate returns null for that type.
   */
  public AuthenticationService() {
    authMethods.add(new IButtonMethod(this));
    authMethods.add(new KeyboardMethod(this));
    authMethods.add(new TachoMethod(this));
  }

  /**
   * Warns only while the vehicle moves and nobody is logged in. In that state it shows the warning
   * dialog once and, if enabled, repeats a sound every driveWarnSignalRepeatTime seconds. Any
   * other state refreshes the dialog and stops the sound tagged AUTH-WARN-SIGNAL.
   */
  private void updateWarnSignal() {
    boolean loggedIn = (getLoggedInUsers().size() > 0);

    if (moving && !loggedIn) {
      if (driveWarn && !WarningDialog.isShowing()) {
        // Launch warning dialog
        DialogLauncher.showFragmentDialog(WarningDialog.class.getName(), null);
      }

      // The value is in seconds and playRepeating gets milliseconds: 30 becomes 30000.
      if (driveWarnSignalRepeatTime != -1) {
        SoundNotificationManager.getInstance().playRepeating(R.raw.ding,
            driveWarnSignalRepeatTime * 1000L, "AUTH-WARN-SIGNAL");
      }
    } else {
      WarningDialog.refreshCurrent();
      SoundNotificationManager.getInstance().stopRepeating("AUTH-WARN-SIGNAL");
    }
  }

  public User authenticate(String authenticationType, String id, Object credential) {
    return authenticate(authenticationType, id, credential, (currentDriver == null));
  }

  /**
   * Maps a raw login ID through the named method to a stored user. The result is null if no method
   * matches or the method rejects the ID. If the method returns a user ID that is not yet in the
   * user list, a new User with only that ID is stored and returned. A rejected ID posts an
   * AuthenticationFailedEvent on event id 12, but an unknown method name posts nothing.
   */
  public synchronized User authenticate(String authenticationType, String id, Object credential,
      boolean setAsDriver) {
    User user = null;

    LOG.debug("Authenticating using method = " + authenticationType + " ; login = " + id);

    AuthenticationMethod method = findAuthMethod(authenticationType);
    if (method != null) {
      // The method decides how the raw ID and the credential object are checked, for example
      // against the credential or iButton lists through the find methods below.
      String userId = method.convert(id, credential);
      if (userId != null) {
        user = findUserById(userId);

        if (user == null) {
          user = new User(userId);
          persistentStore.put(USERS_KEY, user, true);
        }

        LOG.debug("User authenticated with ID = " + user.getId() + " and login = " + id);
      } else {
        LOG.debug("Authentication failed for ID ='" + id + "'");
        eventBus.postEvent(12, new AuthenticationFailedEvent(id,
            credential, authenticationType));
      }
    }

    return user;
  }

  public synchronized boolean login(User user, boolean secondaryUser, String authMethod) {
    return login(user, secondaryUser, Clock.now(), 0, null, authMethod, true);
  }

  public synchronized boolean login(User user, boolean secondaryUser, String authMethod,
      boolean sendEvent) {
    return login(user, secondaryUser, Clock.now(), 0, null, authMethod, sendEvent);
  }

  public synchronized boolean login(User user, boolean secondaryUser, long timeStamp,
      long loginDuration, String logEventName, String authMethod) {
    return login(user, secondaryUser, timeStamp, loginDuration, logEventName, authMethod, true);
  }

  /**
   * Returns false for a null user or a user who is already logged in, and changes nothing in those
   * cases. On success the user is stored with its login time. The user may become the driver, the
   * manual-login flag is saved, the buzzer is updated, and a LoginEvent (id 13) is posted when
   * sendEvent is set.
   */
  public synchronized boolean login(User user, boolean secondaryUser, long timeStamp,
      long loginDuration, String logEventName, String authMethod, boolean sendEvent) {
    if (user == null) {
      return false;
    }
    if (isLoggedIn(user)) {
      return false;
    }

    // Without passenger registration all current users are logged out first
    if (!passengerRegistration) {
      // Example: now = 100000 gives the previous users a logout at 100000 and this login a
      // timestamp of 101000. The explicit timeStamp argument is then ignored.
      long time = Clock.now();

      // logout all logged in users
      logoutAllUsers(time, 0);

      // The new login is placed just after the logout of the previous users
      timeStamp = time + 1000;
    }

    user.setLoginTime(timeStamp);
    LOG.debug("User logged in : '" + user.getId() + "'");
    persistentStore.put(LOGGED_IN_USERS_KEY, user, true);

    // Without passenger registration every login becomes the driver. With it, only logins flagged
    // secondaryUser take that role, and the same condition is sent in the LoginEvent.
    if (!passengerRegistration || secondaryUser) {
      setDriver(user);
    }
    // Remembers whether this session started from the keyboard. isManualLogin, canLogoutNow and
    // canManualLogoutNow depend on it.
    persistentStore.put(MANUAL_LOGIN_KEY, Boolean.valueOf(KEYBOARD_METHOD.equals(authMethod)),
        false);

    updateBuzzer();

    if (sendEvent) {
      // Keyboard is 0, iButton 1, tacho 2 and remote 3. Any other method name, including the empty
      // string from an unknown remote type, also gives 0.
      int type = 0;
      if (KEYBOARD_METHOD.equals(authMethod)) {
        // Type 0
      } else if (IBUTTON_METHOD.equals(authMethod)) {
        type = 1;
      } else if (TACHO_METHOD.equals(authMethod)) {
        type = 2;
      } else if (REMOTE_METHOD.equals(authMethod)) {
        type = 3;
      }

      eventBus.postEvent(13, new LoginEvent(user, secondaryUser
          || !passengerRegistration, timeStamp, loginDuration, logEventName, type));
    }

    return true;
  }

  /**
   * Posts event 108 to close the login or logout UI. The type is 1 when remote authentication is
   * on and 0 otherwise, and canceled is passed through.
   */
  public void sendUiLogout(boolean canceled) {
    eventBus.postEvent(108, new AuthenticationUILogoutEvent(
        remoteAuthentication ? 1 : 0, canceled));
  }

  public synchronized boolean logout(User user) {
    return logout(user, Clock.now(), 0, null);
  }

  public synchronized boolean logout(User user, boolean secondaryUser) {
    return logout(user, Clock.now(), 0, null, secondaryUser);
  }

  public synchronized boolean logout(User user, long timeStamp, long loginDuration,
      String logEventName) {
    return logout(user, timeStamp, loginDuration, logEventName, true);
  }

  /**
   * Works on a copy of the logged-in list, so the stored list is only replaced once the user is
   * found. It returns false when the user is null or not logged in. loginProcedureActive is
   * cleared even then, because that step runs before the null check.
   */
  public synchronized boolean logout(User user, long timeStamp, long loginDuration,
      String logEventName, boolean sendEvent) {
    loginProcedureActive = false;

    if (user == null) {
      return false;
    }

    List users = new ArrayList();
    List loggedInUsers = persistentStore.getEntries(LOGGED_IN_USERS_KEY);

    if (loggedInUsers != null && loggedInUsers.size() > 0) {
      users.addAll(loggedInUsers);
    }

    for (int i = 0; i < users.size(); i++) {
      User cUser = (User) users.get(i);
      // The loop returns right after the removal, so removing at index i never skips another
      // entry.
      if (user.equals(cUser)) {
        User loggedOutUser = (User) users.remove(i);
        LOG.debug("User logged out : '" + user.getId() + "'");

        persistentStore.putList(LOGGED_IN_USERS_KEY, users, false);

        // The session ends for the vehicle when there is no passenger registration or when the
        // leaving user was the driver. The driver and manual-login flag are then cleared. With
        // WiFi or Bluetooth connection management, LogoutRunnable runs on a separate thread;
        // otherwise exitApplication reopens the login screen.
        if (!passengerRegistration || loggedOutUser.equals(getDriver())) {
          setDriver(null);
          persistentStore.delete(MANUAL_LOGIN_KEY);

          if (isConnectionManagementEnabled()) {
            Thread forceLogoutThread =
                new Thread(new LogoutRunnable(this), "REMOVE_WIFI_NETWORKS");
            forceLogoutThread.start();
          } else {
            exitApplication();
          }
        }

        updateBuzzer();

        if (sendEvent) {
          // Reported as 1 when the user has no first name, last name or language, as for a User
          // built from an ID alone. Otherwise it is 0.
          int defaultUser = loggedOutUser.getFirstName() == null
              && loggedOutUser.getLastName() == null && loggedOutUser.getLanguage() == null
              ? 1 : 0;
          eventBus.postEvent(14, new LogoutEvent(loggedOutUser,
              timeStamp, loginDuration, logEventName, defaultUser));
        }

        // Cancel possible forced logout.
        cancelForceLogout();
        return true;
      }
    }

    return false;
  }

  /**
   * Linear search of the stored users by exact ID. A null ID gives null, and so does an ID not in
   * the list.
   */
  public User findUserById(String userId) {
    if (userId == null) {
      return null;
    }

    List users = persistentStore.getEntries(USERS_KEY);
    for (int i = 0; i < users.size(); i++) {
      User cUser = (User) users.get(i);
      if (userId.equals(cUser.getId())) {
        return cUser;
      }
    }

    return null;
  }

  /**
   * Returns the user ID bound to an iButton key, or null for a null or unknown key.
   */
  public String findUserByIButtonKey(String key) {
    if (key == null) {
      return null;
    }

    List buttons = persistentStore.getEntries(IBUTTONS_KEY);
    for (int i = 0; i < buttons.size(); i++) {
      IButton iButton = (IButton) buttons.get(i);
      if (key.equals(iButton.getKey())) {
        return iButton.getUserId();
      }
    }

    return null;
  }

  /**
   * A null password is compared as "", so it matches only a credential whose stored password is
   * empty. Both the username and the password must match exactly.
   */
  public String findUserIdByCredentials(String userName, String password) {
    if (userName == null) {
      return null;
    }
    if (password == null) {
      password = "";
    }

    List credentials = persistentStore.getEntries(CREDENTIALS_KEY);
    for (int i = 0; i < credentials.size(); i++) {
      Credential credential = (Credential) credentials.get(i);
      if (userName.equals(credential.getUsername()) && password.equals(credential.getPassword())) {
        return credential.getUserId();
      }
    }

    return null;
  }

  /**
   * Matches an incoming tacho card ID by prefix against each user's stored tacho ID. If tachoIdCut
   * is greater than 0, that many leading characters are first cut from the stored ID. Example:
   * stored "0012345" with cut 2 becomes "12345", which matches card "123456". A stored ID that is
   * blank after trimming never matches.
   */
  public String findUserIdByTachoId(String tachoId) {
    if (tachoId == null) {
      return null;
    }

    List users = persistentStore.getEntries(USERS_KEY);
    for (int i = 0; i < users.size(); i++) {
      User user = (User) users.get(i);

      String testId = user.getTachoId();

      // The cut is applied only if the stored ID is longer than the cut. With cut 2, a stored "12"
      // stays "12".
      if (testId != null && tachoIdCut > 0 && testId.length() > tachoIdCut) {
        testId = testId.substring(tachoIdCut);
      }

      if (testId != null && !testId.trim().isEmpty() && tachoId.startsWith(testId)) {
        return user.getId();
      }
    }

    return null;
  }

  /**
   * Replaces the stored user that has the same ID with the given object. The replacement is
   * appended at the end of the list. If no user has that ID, nothing is stored.
   */
  public void updateUser(User user) {
    if (user == null) {
      return;
    }

    String userId = user.getId();

    List users = persistentStore.getEntries(USERS_KEY);
    for (int i = 0; i < users.size(); i++) {
      User cUser = (User) users.get(i);
      if (userId.equals(cUser.getId())) {
        List newUsers = new ArrayList();
        newUsers.addAll(users);
        newUsers.remove(cUser);

        newUsers.add(user);

        persistentStore.putList(USERS_KEY, newUsers, false);
        return;
      }
    }
  }

  /**
   * Checks the user against each entry with equals, the same comparison logout uses to remove
   * entries.
   */
  public boolean isLoggedIn(User user) {
    List users = persistentStore.getEntries(LOGGED_IN_USERS_KEY);
    for (int i = 0; i < users.size(); i++) {
      User cUser = (User) users.get(i);
      if (user.equals(cUser)) {
        return true;
      }
    }

    return false;
  }

  public List getLoggedInUsers() {
    return persistentStore.getEntries(LOGGED_IN_USERS_KEY);
  }

  /**
   * True only if the stored logged-in list exists and is not empty.
   */
  public boolean hasLoggedInUsers() {
    return getLoggedInUsers() != null && !getLoggedInUsers().isEmpty();
  }

  public boolean isUserLoggedIn(User user) {
    if (user == null) {
      return false;
    }
    List loggedInUsers = getLoggedInUsers();
    if (loggedInUsers != null && !loggedInUsers.isEmpty()) {
      for (int i = 0; i < loggedInUsers.size(); i++) {
        User loggedInUser = (User) loggedInUsers.get(i);
        if (user.equals(loggedInUser)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Only the first logged-in user is checked against this fixed ID, so a second user with the same
   * ID does not count.
   */
  public boolean isInstallerLoggedIn() {
    List users = getLoggedInUsers();
    if (users != null && !users.isEmpty()) {
      User user = (User) users.get(0);

      if ("25566".equals(user.getId())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same first-entry check as isInstallerLoggedIn, using the ID CUSTOMERADMIN.
   */
  public boolean isCustomerAdminLoggedIn() {
    List users = getLoggedInUsers();
    if (users != null && !users.isEmpty()) {
      User user = (User) users.get(0);

      if ("CUSTOMERADMIN".equals(user.getId())) {
        return true;
      }
    }

    return false;
  }

  /**
   * True while the installer or the customer admin is the first logged-in user.
   */
  public boolean isAuthorized() {
    return isInstallerLoggedIn() || isCustomerAdminLoggedIn();
  }

  /**
   * True when the device runs headless, without the login screens.
   */
  public boolean isAuthenticationDisabled() {
    return FWController.getInstance().isBlackboxMode();
  }

  /**
   * True while the login activity (ACTLI) is the current activity.
   */
  public boolean isLoginInProgress() {
    Activity act = activityManager != null ? activityManager.getCurrentActivity() : null;
    return act != null && "ACTLI".equals(act.getActivityId());
  }

  /**
   * True while the logout activity (ACTLO) is the current activity.
   */
  public boolean isLogoutInProgress() {
    Activity act = activityManager != null ? activityManager.getCurrentActivity() : null;
    return act != null && "ACTLO".equals(act.getActivityId());
  }

  /**
   * Read from the store on every call; currentDriver is the cached copy.
   */
  public User getDriver() {
    return (User) persistentStore.get(DRIVER_KEY, false);
  }

  /**
   * Updates the cache and the store together, so both stay in step. A null driver deletes the
   * stored entry.
   */
  public void setDriver(User driver) {
    this.currentDriver = driver;
    if (driver == null)
      persistentStore.delete(DRIVER_KEY);
    else
      this.persistentStore.put(DRIVER_KEY, driver, false);
  }

  /**
   * Linear search of authMethods by name. A null type gives null, so authenticate then returns
   * null.
   */
  private AuthenticationMethod findAuthMethod(String authenticationType) {
    if (authenticationType == null) {
      return null;
    }

    for (int i = 0; i < authMethods.size(); i++) {
      AuthenticationMethod method = (AuthenticationMethod) authMethods.get(i);
      if (authenticationType.equals(method.getName())) {
        return method;
      }
    }

    return null;
  }

  @Override
  public void event(int id, Event event) {
    switch (id) {
      case 6: { // movement
        moving = ((MovementEvent) event).isMoving();

        boolean loggedIn = hasLoggedInUsers();

        // Driving with a user logged in while login-while-driving is off closes the login UI as
        // canceled. This only happens when the login activity is not the one running.
        if (!loginWhileDrive && moving && !loginProcedureActive && loggedIn) {
          LOG.debug("Cancelling login procedure due to movement");
          sendUiLogout(true);
        }

        // A card inserted earlier is logged in only after the vehicle stops. The state manager
        // must be ready, no login dialog may be active, nobody may be logged in, and the stored
        // event must be for the first driver with the card inserted.
        if (!moving && lastTachoEvent != null && stateManager.isReady() && !loginProcedureActive
            && !loggedIn && lastTachoEvent.isFirstDriver() && lastTachoEvent.isCardInserted()) {
          // Authenticate the inserted tacho card once the vehicle has stopped
          User user = authenticate(TACHO_METHOD, lastTachoEvent.getDriverId(), null);
          if (user != null) {
            login(user, currentDriver == null, Clock.now(), 0, null, TACHO_METHOD, true);
            // Cancel possible forced logout.
            cancelForceLogout();
          }
        }

        // Run on every movement event, so a stop clears the warning and starting to drive with
        // nobody logged in raises it.
        updateWarnSignal();
        break;
      }

      case 0: { // ignition
        ignitionOn = ((IgnitionEvent) event).isOn();

        // With logoutOnIgnitionOff, a non-zero delay schedules a forced logout without UI. A delay
        // of 0 logs everyone out at once. Turning the ignition back on cancels a pending forced
        // logout.
        if (!ignitionOn && logoutOnIgnitionOff) {
          if (automaticLogoutDelay != 0) {
            scheduleForceLogout(Clock.now() + automaticLogoutDelay, false);
          } else {
            logoutAllUsers(Clock.now(), 0);
          }
        } else if (ignitionOn && logoutOnIgnitionOff) {
          cancelForceLogout();
        }
        // The buzzer depends on the ignition, so it is re-evaluated on every ignition event.
        updateBuzzer();
        break;
      }

      // Routes list updates by list name to the users, iButton keys or credentials store. Lists
      // with other names are ignored.
      case 27: { // configuration list update
        ConfigurationListUpdateEvent listEvent = (ConfigurationListUpdateEvent) event;

        if ("USERS".equals(listEvent.getListName())) {
          updateUsers(listEvent);
        } else if ("USER_KEYS".equals(listEvent.getListName())) {
          updateIButtons(listEvent);
        } else if ("USER_CREDENTIALS".equals(listEvent.getListName())) {
          updateCredentials(listEvent);
        }
        break;
      }
      case 41: { // tacho driver
        if (authenticateTachoDriverEvent) {
          TachoDriverEvent driverEvent = (TachoDriverEvent) event;
          // Stored before the checks so that the movement branch can later log in a card that was
          // inserted while driving.
          lastTachoEvent = driverEvent;

          if (driverEvent.isFirstDriver()) { // we are only interested in primary driver events
            if (driverEvent.isCardInserted()) {
              User user = authenticate(TACHO_METHOD, driverEvent.getDriverId(), null);
              if (user != null) {
                // The new login becomes the secondary driver login when no driver is cached yet.
                // Any pending forced logout is then cancelled.
                login(user, (currentDriver != null) ? false : true, Clock.now(), 0, null,
                    TACHO_METHOD, true);
                // Cancel possible forced logout.
                cancelForceLogout();
              } else {
                // An unknown card opens the login screen unless the device is in blackbox mode. If
                // nobody is logged in, UnknownDriverWarningThread is started too.
                if (!FWController.getInstance().isBlackboxMode()) {
                  Intent intent = new Intent(context, Login.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.putExtra("showLoginScreen", true);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  context.startActivity(intent);
                }

                if (!hasLoggedInUsers()) {
                  Thread warnThread = new UnknownDriverWarningThread(this);
                  warnThread.start();
                }
              }
            } else {
              // Card removed: the card ID is mapped to a stored user, which may be null. In
              // blackbox mode that user is logged out directly; otherwise the UI flow below runs.
              String userId = findUserIdByTachoId(driverEvent.getDriverId());
              User user = findUserById(userId);

              if (FWController.getInstance().isBlackboxMode()) {
                logout(user);
              } else {
                if (isUserLoggedIn(user)) {
                  // If the login dialog is open but not yet active, removing the card cancels it.
                  // Otherwise the user gets the logout dialog when canLogoutNow allows it, or an
                  // alert sound and the logout service item when it does not.
                  if (!loginProcedureActive) {
                    Activity activity = activityManager.getCurrentActivity();
                    if (activity != null && "ACTLI".equals(activity.getActivityId())) {
                      LOG.debug("Cancelling login procedure due to removing tacho driver ID");
                      sendUiLogout(true);
                    }
                  } else {
                    if (canLogoutNow()) {
                      if (reportingService.hasQuestionPath("ACT", "ACTLO", "SUCCEED")) {
                        SoundNotificationManager.getInstance().playSound(OVERSPEED_ALERT_SOUND);
                      }
                      eventBus.postEvent(108, new AuthenticationUILogoutEvent(2, false));
                    } else {
                      SoundNotificationManager.getInstance().playSound(OVERSPEED_ALERT_SOUND);
                      if (FWController.getInstance().isActivityChangeAllowed()) {
                        FWController.getInstance().launchServiceItem(
                            FWController.getInstance().getServiceItem("logout"));
                      }
                    }
                  }
                } else if (hasLoggedInUsers()) {
                  // Set a simple alert notification
                  SoundNotificationManager.getInstance().playSound(OVERSPEED_ALERT_SOUND);
                  if (FWController.getInstance().isActivityChangeAllowed()) {
                    FWController.getInstance().launchServiceItem(
                        FWController.getInstance().getServiceItem("logout"));
                  }
                }
              }

              // Whatever path ran above, a removed card still leaves a forced logout with UI
              // scheduled. This happens only if users remain logged in and the tacho delay is not
              // -1.
              if (hasLoggedInUsers() && tachoDriverForceLogoutDelay != -1) {
                scheduleForceLogout(Clock.now() + tachoDriverForceLogoutDelay, true);
              }
            }
          }
        }
        break;
      }
      case 3: { // iButton
        if (authenticateIButtonEvent) {
          IButtonEvent ibEvent = (IButtonEvent) event;

          // State 1 attaches a key and state 2 removes it; any other state is only logged.
          if (ibEvent.getState() == 1) {
            User user = authenticate(IBUTTON_METHOD, ibEvent.getKeyId(), null);
            if (user != null) {
              // Presenting the key of a user who is already logged in makes login return false.
              // That user is then logged out, so the same key works as a toggle.
              if (!login(user, (currentDriver == null) ? true : false, IBUTTON_METHOD, true)) {
                logout(user);
              }
            }
          } else if (ibEvent.getState() == 2) {
            // Without iButton authentication, the key ID itself is used as the user to log out.
            // With it, the key is first mapped through the iButton list, and an unknown key does
            // nothing.
            if (!iButtonAuthentication) {
              logout(new User(ibEvent.getKeyId()));
            } else {
              String userId = findUserByIButtonKey(ibEvent.getKeyId());
              if (userId != null) {
                logout(findUserById(userId));
              }
            }
          } else {
            LOG.warn("Unknown IButton state.");
          }
        }
        break;
      }

      case 13: {
        updateWarnSignal();
        break;
      }

      case 14: {
        updateWarnSignal();
        break;
      }

      case 38: { // remote login
        if (remoteAuthentication) {
          RemoteLoginEvent loginEvent = (RemoteLoginEvent) event;
          LoginEvent login = loginEvent.getLoginEvent();

          User user = login.getUser();
          int authenticationType = login.getAuthenticationType();
          String adapterMethod = "";

          // Remote types 0 to 3 map back to keyboard, iButton, tacho and remote. Any other value
          // leaves "", which login reports as type 0.
          if (authenticationType == 0) {
            adapterMethod = KEYBOARD_METHOD;
          } else if (authenticationType == 1) {
            adapterMethod = IBUTTON_METHOD;
          } else if (authenticationType == 2) {
            adapterMethod = TACHO_METHOD;
          } else if (authenticationType == 3) {
            adapterMethod = REMOTE_METHOD;
          }

          if (user != null && !isLoggedIn(user)) {
            // A remote login counts as secondaryUser when at least one user is already logged in.
            // The remote timestamp, duration and report are kept.
            login(user, getLoggedInUsers() != null && getLoggedInUsers().size() >= 1,
                login.getTimestamp(), login.getDuration(), login.getReport(), adapterMethod, true);
            updateWarnSignal();
          }
        }
        break;
      }

      case 39: { // remote logout
        if (remoteAuthentication) {
          // In blackbox mode the remote logout is applied directly with the remote timestamps.
          // With a UI, the logout dialog is closed as canceled instead.
          if (FWController.getInstance().isBlackboxMode()) {
            RemoteLogoutEvent logoutEvent = (RemoteLogoutEvent) event;
            LogoutEvent logout = logoutEvent.getLogoutEvent();

            logout(logout.getUser(), logout.getTimestamp(), logout.getDuration(), logout.getReport(),
                true);
          } else {
            sendUiLogout(true);
          }
          updateWarnSignal();
        }
        break;
      }

      case 17: { // remote connection
        remoteConnected = ((RemoteConnectionEvent) event).isConnected();

        // The first connection after start with users logged in marks remote login as ready and
        // switches to the configured application. Later connections skip this step.
        if (remoteConnected && remoteAuthentication && !remoteReady) {
          if (hasLoggedInUsers()) {
            remoteReady = true;
            switchToApplication(false);
          }
        }

        // With WiFi or Bluetooth connection management, losing the link schedules a forced logout
        // without UI and reconnecting cancels it. When both are on, each applies its own delay and
        // the later schedule overwrites the earlier one.
        if (wifiConnectionManagement && wifiForceLogoutDelay != -1) {
          if (!remoteConnected) {
            scheduleForceLogout(Clock.now() + wifiForceLogoutDelay, false);
          } else {
            cancelForceLogout();
          }
        }

        if (bluetoothConnectionManagement && bluetoothForceLogoutDelay != -1) {
          if (!remoteConnected) {
            scheduleForceLogout(Clock.now() + bluetoothForceLogoutDelay, false);
          } else {
            cancelForceLogout();
          }
        }
        break;
      }
    }
  }

  @Override
  public String[] getServiceDependencies() {
    return new String[] {DeviceAdapter.class.getName(), EventService.class.getName(),
        PersistenceStore.class.getName(), QuestionService.class.getName()};
  }

  @Override
  public String getServiceId() {
    return AuthenticationService.class.getName();
  }

  @Override
  public void stop() {
  }

  public PersistenceStore getPersistentStore() {
    return this.persistentStore;
  }

  @Override
  public void start(ServiceComponent[] services, Context context) {
    this.context = context;

    this.activityManager = FWController.getInstance().getActivityManager();
    this.taskManager = FWController.getInstance().getTaskManager();
    this.stateManager = FWController.getInstance().getStateManager();

    // Each service is picked out by its type, so the order of the array does not matter. A missing
    // service leaves its field null.
    for (int i = 0; i < services.length; i++) {
      ServiceComponent comp = services[i];

      if (comp instanceof PersistenceStore) {
        persistentStore = (PersistenceStore) comp;
      } else if (comp instanceof EventService) {
        eventBus = (EventService) comp;
      } else if (comp instanceof DeviceAdapter) {
        adapterManager = (DeviceAdapter) comp;
      } else if (comp instanceof QuestionService) {
        reportingService = (QuestionService) comp;
      }
    }

    currentDriver = getDriver();

    // A keyboard session, or no stored flag at all, lets remote login proceed at once.
    if (isManualLogin()) {
      remoteReady = true;
    }

    Long forceLogoutTime = (Long) persistentStore.get(FORCE_LOGOUT_TIME_KEY, false);
    Boolean forceLogoutUI = (Boolean) persistentStore.get(FORCE_LOGOUT_UI_KEY, false);

    LOG.debug("Persisted logout data : logoutTime = " + forceLogoutTime + " ; logoutUI = "
        + forceLogoutUI);

    // A forced logout persisted before a restart is re-armed at its original time. If that time
    // has already passed, it runs at once, stamped with the stored time.
    if (forceLogoutTime != null) {
      boolean showUI = (forceLogoutUI != null) ? forceLogoutUI.booleanValue() : false;
      scheduleForceLogout(forceLogoutTime.longValue(), showUI);
    } else {
      if (wifiConnectionManagement && wifiForceLogoutDelay != -1) {
        scheduleForceLogout(Clock.now() + wifiForceLogoutDelay, false);
      }

      // With Bluetooth management and no active Bluetooth device at start, any users still logged
      // in are logged out at once.
      if (bluetoothConnectionManagement) {
        if (bluetoothForceLogoutDelay != -1) {
          scheduleForceLogout(Clock.now() + bluetoothForceLogoutDelay, false);
        }

        if (hasLoggedInUsers()) {
          BluetoothController bluetooth = adapterManager.getBluetooth();
          if (bluetooth != null && bluetooth.getActiveDevice() == null) {
            logoutAllUsers(Clock.now(), 0);
          }
        }
      }
    }

    // Users restored from the store are treated as being past the login dialog.
    loginProcedureActive = hasLoggedInUsers();

    // Activity callbacks drive loginProcedureActive and are only needed when the screens are
    // shown.
    if (!FWController.getInstance().isBlackboxMode()) {
      FWController.getInstance().getActivityManager().addListener(this);
    }

    updateBuzzer();

    started = true;

    // Seeds the two service accounts checked by isInstallerLoggedIn and isCustomerAdminLoggedIn.
    // This happens only when the user list is empty, so users that are already stored are never
    // overwritten.
    if (persistentStore.getEntries(USERS_KEY).isEmpty()) {
      List users = new ArrayList();
      users.add(new User("25566", "Acme", "Service", "", null));
      users.add(new User("CUSTOMERADMIN", "Customer", "Admin", "", null));

      persistentStore.putList(USERS_KEY, users, false);
    }

    // Seeds matching keyboard credentials when the credential list is empty, so those IDs can log
    // in through findUserIdByCredentials.
    if (persistentStore.getEntries(CREDENTIALS_KEY).isEmpty()) {
      List users = new ArrayList();
      users.add(new Credential("25566", "acme", "<INSTALLER_PASSWORD>"));
      users.add(new Credential("CUSTOMERADMIN", "customeradmin", "<CUSTOMERADMIN_PASSWORD>"));

      persistentStore.putList(CREDENTIALS_KEY, users, false);
    }

    // Event 4 is in this list but has no case in the handler.
    eventBus.addObserver(this, new int[] {3, 0, 27, 4, 17, 13, 14, 6, 38, 39, 41});
  }

  @Override
  public synchronized void configurationUpdated(Map config) {
    String logoutOnIgnitionOff = (String) config.get(LOGOUT_ON_IGNITION_OFF_PARAM);
    if (logoutOnIgnitionOff != null) {
      this.logoutOnIgnitionOff = Boolean.valueOf(logoutOnIgnitionOff).booleanValue();
    }

    String passengerRegistration = (String) config.get(PASSENGER_REGISTRATION_PARAM);
    if (passengerRegistration != null) {
      this.passengerRegistration = Boolean.valueOf(passengerRegistration).booleanValue();
    }

    String autoLogoutDelay = (String) config.get(AUTOMATIC_LOGOUT_DELAY_PARAM);
    if (autoLogoutDelay != null) {
      this.automaticLogoutDelay = Long.parseLong(autoLogoutDelay);
    }

    String authenticateIButton = (String) config.get(AUTHENTICATE_IBUTTON_EVENT_PARAM);
    if (authenticateIButton != null) {
      this.authenticateIButtonEvent = Boolean.valueOf(authenticateIButton).booleanValue();
    }

    String authenticateTacho = (String) config.get(AUTHENTICATE_TACHO_DRIVER_EVENT_PARAM);
    if (authenticateTacho != null) {
      this.authenticateTachoDriverEvent = Boolean.valueOf(authenticateTacho).booleanValue();
    }

    String buzzerIOPort = (String) config.get(BUZZER_IO_PORT_PARAM);
    if (buzzerIOPort != null) {
      this.buzzerIoPort = Integer.parseInt(buzzerIOPort);
    }

    String buzzTime = (String) config.get(BUZZ_TIME_PARAM);
    if (buzzTime != null) {
      this.buzzTime = Long.parseLong(buzzTime);
    }

    String remoteAuthentication = (String) config.get(REMOTE_AUTHENTICATION_PARAM);
    if (remoteAuthentication != null) {
      this.remoteAuthentication = Boolean.valueOf(remoteAuthentication).booleanValue();
    }

    String driveWarn = (String) config.get(DRIVE_WARN_PARAM);
    if (driveWarn != null) {
      this.driveWarn = Boolean.valueOf(driveWarn).booleanValue();
    }

    String driveWarnSignalRepeatTime = (String) config.get(DRIVE_WARN_SIGNAL_REPEAT_TIME_PARAM);
    if (driveWarnSignalRepeatTime != null) {
      // Parsed as an int but stored in a long field; -1 turns off the repeating warning sound.
      this.driveWarnSignalRepeatTime = Integer.parseInt(driveWarnSignalRepeatTime);
    }

    String loginWhileDrive = (String) config.get(LOGIN_WHILE_DRIVE_PARAM);
    if (loginWhileDrive != null) {
      this.loginWhileDrive = Boolean.valueOf(loginWhileDrive).booleanValue();
    }

    String rememberLogin = (String) config.get(REMEMBER_LOGIN_PARAM);
    if (rememberLogin != null) {
      this.rememberLogin = Boolean.parseBoolean(rememberLogin);
    }

    String logoutTimeout = (String) config.get(LOGOUT_TIMEOUT_PARAM);
    if (logoutTimeout != null) {
      this.logoutTimeout = Long.parseLong(logoutTimeout);
    }

    String logoutPopupEnabled = (String) config.get(LOGOUT_POPUP_ENABLED_PARAM);
    if (logoutPopupEnabled != null) {
      this.logoutPopupEnabled = Boolean.parseBoolean(logoutPopupEnabled);
    }

    String switchApplication = (String) config.get(SWITCH_APPLICATION_PARAM);
    if (switchApplication != null) {
      this.switchApplication = switchApplication;
    }

    String loginSwitchApplication = (String) config.get(LOGIN_SWITCH_APPLICATION_PARAM);
    if (loginSwitchApplication != null) {
      this.loginSwitchApplication = loginSwitchApplication;
    }

    String iButtonAuthentication = (String) config.get(IBUTTON_AUTHENTICATION_PARAM);
    if (iButtonAuthentication != null) {
      this.iButtonAuthentication = Boolean.parseBoolean(iButtonAuthentication);
    }

    String logoutTripBusy = (String) config.get(LOGOUT_TRIP_BUSY_PARAM);
    if (logoutTripBusy != null) {
      this.logoutTripBusy = Boolean.valueOf(logoutTripBusy).booleanValue();
    }

    String tachoDriverForceLogoutDelay =
        (String) config.get(TACHO_DRIVER_FORCE_LOGOUT_DELAY_PARAM);
    if (tachoDriverForceLogoutDelay != null) {
      this.tachoDriverForceLogoutDelay = Long.parseLong(tachoDriverForceLogoutDelay);
    }

    String manualLogoutOverride = (String) config.get(MANUAL_LOGOUT_OVERRIDE_PARAM);
    if (manualLogoutOverride != null) {
      this.manualLogoutOverride = Boolean.valueOf(manualLogoutOverride).booleanValue();
    }

    String forceLogoutAfterLastTse = (String) config.get(FORCE_LOGOUT_AFTER_LAST_TSE_PARAM);
    if (forceLogoutAfterLastTse != null) {
      this.forceLogoutAfterLastTse = Long.parseLong(forceLogoutAfterLastTse);
    }

    String tachoIdCut = (String) config.get(TACHO_ID_CUT_PARAM);
    if (tachoIdCut != null) {
      // Number of leading characters cut from stored tacho IDs in findUserIdByTachoId; 0 or less
      // cuts nothing.
      this.tachoIdCut = Integer.parseInt(tachoIdCut);
    }

    String hideDriverName = (String) config.get(HIDE_DRIVER_NAME_PARAM);
    if (hideDriverName != null) {
      this.hideDriverName = Boolean.valueOf(hideDriverName).booleanValue();
    }

    String wifiConnectionManagement = (String) config.get(WIFI_CONNECTION_MANAGEMENT_PARAM);
    if (wifiConnectionManagement != null) {
      this.wifiConnectionManagement = Boolean.valueOf(wifiConnectionManagement).booleanValue();
    }

    String bluetoothConnectionManagement = (String) config.get(BLUETOOTH_CONNECTION_MANAGEMENT_PARAM);
    if (bluetoothConnectionManagement != null) {
      this.bluetoothConnectionManagement = Boolean.valueOf(bluetoothConnectionManagement).booleanValue();
    }

    String wifiForceLogoutDelay = (String) config.get(WIFI_FORCE_LOGOUT_DELAY_PARAM);
    if (wifiForceLogoutDelay != null) {
      this.wifiForceLogoutDelay = Long.parseLong(wifiForceLogoutDelay);
    }

    String bluetoothForceLogoutDelay = (String) config.get(BLUETOOTH_FORCE_LOGOUT_DELAY_PARAM);
    if (bluetoothForceLogoutDelay != null) {
      this.bluetoothForceLogoutDelay = Long.parseLong(bluetoothForceLogoutDelay);
    }

    // Update all the authentication methods
    for (int i = 0; i < authMethods.size(); i++) {
      try {
        AuthenticationMethod method = (AuthenticationMethod) authMethods.get(i);
        method.configurationUpdated(config);
      } catch (Exception e) {
        // a failing authentication method must not stop the others from being configured
        LOG.error("Exception occurred when configuring authentication method", e);
      }
    }

    // updateBuzzer uses adapterManager, which is assigned only in start.
    if (started) {
      updateBuzzer();
    }
  }

  /**
   * True when the current session began from the keyboard, and also when no flag is stored at all.
   * logout deletes the flag, so after a logout this also reads true.
   */
  public boolean isManualLogin() {
    Boolean manualLogin = (Boolean) persistentStore.get(MANUAL_LOGIN_KEY, false);
    if (manualLogin != null) {
      return manualLogin.booleanValue();
    }

    // If never logged in before then return true
    return true;
  }

  public boolean isRememberLogin() {
    return rememberLogin;
  }

  /**
   * Integer division truncates: 1500 ms gives 1.
   */
  public int getLogoutTimeoutSeconds() {
    return (int) (logoutTimeout / 1000);
  }

  public boolean isLogoutPopupEnabled() {
    return logoutPopupEnabled;
  }

  public boolean isLoginWhileDrive() {
    return loginWhileDrive;
  }

  public boolean isRemoteAuthentication() {
    return remoteAuthentication;
  }

  public boolean isAuthenticateIButtonEvent() {
    return authenticateIButtonEvent;
  }

  public boolean isAuthenticateTachoDriverEvent() {
    return this.authenticateTachoDriverEvent;
  }

  public boolean isLogoutTripBusy() {
    return logoutTripBusy;
  }

  public String getSwitchApplication() {
    return switchApplication;
  }

  public String getLoginSwitchApplication() {
    return loginSwitchApplication;
  }

  public boolean isManualLogoutOverride() {
    return manualLogoutOverride;
  }

  public boolean isWifiConnectionManagement() {
    return this.wifiConnectionManagement;
  }

  public boolean isBluetoothConnectionManagement() {
    return this.bluetoothConnectionManagement;
  }

  public boolean isHideDriverName() {
    return hideDriverName;
  }

  public boolean isConnectionManagementEnabled() {
    return wifiConnectionManagement || bluetoothConnectionManagement;
  }

  /**
   * Automatic logout is allowed only for a session that did not start from the keyboard. No
   * activity other than ACTUN may be running, the adapter must be idle, and none of the three task
   * checks may find an entity.
   */
  public boolean canLogoutNow() {
    return !isManualLogin() && !isInOtherActivity() && !isAdapterBusy() && !hasTachoDriverTask()
        && !hasWifiTask() && !hasBluetoothTask();
  }

  /**
   * Like canLogoutNow, except that it needs a keyboard session or the manual-logout override
   * instead of excluding keyboard sessions.
   */
  public boolean canManualLogoutNow() {
    boolean manual = isManualLogin();
    manual |= manualLogoutOverride;

    return manual && !isInOtherActivity() && !isAdapterBusy() && !hasTachoDriverTask()
        && !hasWifiTask() && !hasBluetoothTask();
  }

  /**
   * A null current activity counts as idle, just like ACTUN.
   */
  public boolean isInOtherActivity() {
    Activity act = activityManager.getCurrentActivity();
    return act != null && !"ACTUN".equals(act.getActivityId());
  }

  /**
   * Busy only if a positioning adapter exists and the status monitor is running.
   */
  public boolean isAdapterBusy() {
    return adapterManager.getPositioning() != null
        && adapterManager.getStatusMonitor().isRunning();
  }

  /**
   * This check applies only when logoutTripBusy is configured. Otherwise a trip entity never
   * blocks a logout.
   */
  public boolean hasTachoDriverTask() {
    return isLogoutTripBusy()
        && taskManager.getStateManager().findEntity(Entity.TYPE_TRIP, 3) != null;
  }

  public boolean hasWifiTask() {
    return taskManager.getStateManager().findEntity(Entity.TYPE_LOCATION, 3) != null;
  }

  public boolean hasBluetoothTask() {
    return taskManager.getStateManager().findEntity(Entity.TYPE_TASK, 3) != null;
  }

  /**
   * Logs out each stored user with the same timestamp and duration, then clears the persisted
   * forced-logout data. Each logout also cancels the timer.
   */
  public void logoutAllUsers(long timeStamp, long loginDuration) {
    List users = persistentStore.getEntries(LOGGED_IN_USERS_KEY);

    for (int i = 0; i < users.size(); i++) {
      User user = (User) users.get(i);
      logout(user, timeStamp, loginDuration, null);
    }

    persistentStore.delete(FORCE_LOGOUT_START_TIME_KEY);
    persistentStore.delete(FORCE_LOGOUT_TIME_KEY);
    persistentStore.delete(FORCE_LOGOUT_UI_KEY);
  }

  /**
   * Does nothing when nobody is logged in. A time within the next 5 seconds logs out immediately.
   * Later times start the 2-second repeating timer and persist the start time, target time and UI
   * flag, so start can restore them. Example: now = 0 and target = 60000 gives a delay of 55000 ms
   * and a stored start time of 5000.
   */
  private void scheduleForceLogout(long forceLogoutTime, boolean showUI) {
    if (!hasLoggedInUsers()) {
      return;
    }

    // A new schedule resets the once-only UI post and replaces any earlier target time.
    logoutUiSent = false;
    forceLogoutShowUi = showUI;

    long currTime = Clock.now();

    // Log out right away when the logout time lies within the next five seconds
    if (forceLogoutTime <= currTime + 5000) {
      logoutAllUsers(forceLogoutTime, 0);
    } else {
      long delay = (forceLogoutTime - (currTime + 5000));

      if (forceLogoutTimer == null) {
        forceLogoutTimer = new ManagedTimer(this, "AUTH_LOGOUT_DELAY", 2000, true);
      }
      forceLogoutTimer.setDuration(2000);
      forceLogoutTimer.setRepeat(true);
      forceLogoutTimer.start();

      persistentStore.put(FORCE_LOGOUT_START_TIME_KEY, Long.valueOf(currTime + 5000), false);
      persistentStore.put(FORCE_LOGOUT_TIME_KEY, Long.valueOf(forceLogoutTime), false);
      persistentStore.put(FORCE_LOGOUT_UI_KEY, new Boolean(forceLogoutShowUi), false);

      LOG.debug("Delaying automatic logout for " + delay + " milliseconds.");
    }
  }

  /**
   * Stops the timer and deletes all three persisted values, so a restart will not re-arm the
   * logout.
   */
  private void cancelForceLogout() {
    if (forceLogoutTimer != null) {
      forceLogoutTimer.stop();
    }

    persistentStore.delete(FORCE_LOGOUT_START_TIME_KEY);
    persistentStore.delete(FORCE_LOGOUT_TIME_KEY);
    persistentStore.delete(FORCE_LOGOUT_UI_KEY);
  }

  @Override
  public void timerUpdate(ManagedTimer caller) {
    if (caller == forceLogoutTimer) {
      // Which permission check applies depends on how the session started: canManualLogoutNow for
      // keyboard logins and canLogoutNow for the rest.
      if (forceLogoutShowUi && !FWController.getInstance().isBlackboxMode() && !logoutUiSent
          && ((isManualLogin() && canManualLogoutNow())
              || (!isManualLogin() && canLogoutNow()))) {

        eventBus.postEvent(108, new AuthenticationUILogoutEvent(2, false));
        logoutUiSent = true;
        return;
      }

      Long tempForceLogoutTime = (Long) persistentStore.get(FORCE_LOGOUT_TIME_KEY, false);
      // Without a stored target time, now minus the tick duration is used, which lies in the past
      // and so makes the logout due at once.
      long forceLogoutTime = tempForceLogoutTime != null ? tempForceLogoutTime.longValue() : Clock
          .now() - caller.getDuration();
      if (Clock.now() > forceLogoutTime) {
        long lastTouch = TouchEventInterceptorService.getLastTouchTime();
        // Example: with a wait of 30000 ms and a last touch 10000 ms ago, the logout is postponed.
        if (lastTouch != -1 && Clock.now() - lastTouch <= forceLogoutAfterLastTse) {
          LOG.debug("Delaying forced user logout because the system is still in use, last used = "
              + lastTouch + " ; wait = " + forceLogoutAfterLastTse);
        } else {
          Long logoutStartTime = (Long) persistentStore.get(FORCE_LOGOUT_START_TIME_KEY, false);
          // The logout is stamped at the later of the last touch and the stored start time.
          // Example: start 5000 and last touch 2000 give 5000. A last touch of -1 with a stored
          // start also gives the start time.
          if (logoutStartTime != null && lastTouch < logoutStartTime.longValue()) {
            lastTouch = logoutStartTime.longValue();
            LOG.debug("Using logout start time for force logout as screen hasn't been used since");
          }
          if (lastTouch == -1) {
            // Use the current time for this, this just means that the logout was initiated at the
            // current time
            lastTouch = Clock.now();
            LOG.debug("Using current time for force logout as force logout time and screen use time is unknown");
          }

          LOG.debug("Forced user logout : time = " + lastTouch);
          // logoutAllUsers, through logout, also stops the timer; caller.stop covers the case
          // where nobody was left to log out.
          logoutAllUsers(lastTouch, 0);
          caller.stop();
        }
      }
    }
  }

  /**
   * Remote login is allowed whenever remote authentication is off. With it on, remoteReady must be
   * set.
   */
  public boolean isRemoteLoginAllowed() {
    return !remoteAuthentication || remoteReady;
  }

  /**
   * forceSwitch marks remote login as ready even if activity changes are blocked at the moment.
   * The configured login-switch service item is launched if it exists; otherwise ServiceSwitcher
   * is opened. Returns true only if a switch was started.
   */
  public boolean switchToApplication(boolean forceSwitch) {
    if (forceSwitch) {
      remoteReady = true;
    }

    FWController controller = FWController.getInstance();
    if (!controller.isActivityChangeAllowed()) {
      return false;
    } else if (forceSwitch || isRemoteLoginAllowed()) {
      ServiceItem item = controller.getServiceItem(getLoginSwitchApplication());
      if (item != null) {
        controller.launchServiceItem(item);
      } else {
        Intent switchIntent = new Intent(context, ServiceSwitcher.class);
        switchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(switchIntent);
      }

      return true;
    }

    return false;
  }

  /**
   * Brings the login screen to the front as a new task, clearing activities above it. In blackbox
   * mode it only logs.
   */
  final void exitApplication() {
    LOG.debug("Exit application");

    if (!FWController.getInstance().isBlackboxMode()) {
      Intent intent = new Intent(context, Login.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * The buzzer sounds only while automatic iButton or tacho authentication is on, nobody is logged
   * in and the ignition is on. The port and thread are touched only when that wanted state differs
   * from the port's current permission. With no permissions object nothing happens.
   */
  private synchronized void updateBuzzer() {
    if (adapterManager.getPermissions() == null) {
      return;
    }

    boolean buzzerOn =
        (authenticateIButtonEvent || authenticateTachoDriverEvent) && getLoggedInUsers().size() <= 0
            && ignitionOn;

    if (buzzerOn != adapterManager.getPermissions().isAllowed(buzzerIoPort)) {
      LOG.debug("Buzzer state = " + buzzerOn);

      adapterManager.getPermissions().setAllowed(buzzerIoPort, buzzerOn);

      // Turning the buzzer off interrupts the timeout thread. Turning it on with a non-zero
      // buzzTime replaces any earlier thread with a new BuzzerTimeoutThread.
      if (!buzzerOn && buzzerThread != null) {
        synchronized (buzzerThread) {
          buzzerThread.interrupt();
        }
      } else if (buzzerOn && buzzTime != 0) {
        if (buzzerThread != null) {
          synchronized (buzzerThread) {
            buzzerThread.interrupt();
          }
        }

        buzzerThread = new BuzzerTimeoutThread(this, "Buzzer timeout");
        buzzerThread.start();
      }
    }
  }

  /**
   * List type 2 deletes the stored users. Type 1 parses the update text and stores the parsed list
   * in place of the old one, and a null update changes nothing.
   */
  private void updateUsers(ConfigurationListUpdateEvent listEvent) {
    if (listEvent.getListType() == 2) {
      persistentStore.delete(USERS_KEY);
    } else if (listEvent.getListType() == 1) {
      if (listEvent.getUpdates() != null) {
        List users = UserDataParser.parseUserData(listEvent.getUpdates().toString());
        persistentStore.putList(USERS_KEY, users, false);
      }
    } else {
      // There is only add and delete for lists
      listEvent.getListType();
    }
  }

  /**
   * Same delete-or-replace handling as updateUsers, applied to the credential list.
   */
  private void updateCredentials(ConfigurationListUpdateEvent listEvent) {
    if (listEvent.getListType() == 2) {
      persistentStore.delete(CREDENTIALS_KEY);
    } else if (listEvent.getListType() == 1) {
      if (listEvent.getUpdates() != null) {
        List credentials = CredentialParser.parseCredentials(listEvent.getUpdates().toString());
        persistentStore.putList(CREDENTIALS_KEY, credentials, false);
      }
    } else {
      // There is only add and delete for lists
      listEvent.getListType();
    }
  }

  /**
   * Same delete-or-replace handling as updateUsers, applied to the iButton key list.
   */
  private void updateIButtons(ConfigurationListUpdateEvent listEvent) {
    if (listEvent.getListType() == 2) {
      persistentStore.delete(IBUTTONS_KEY);
    } else if (listEvent.getListType() == 1) {
      if (listEvent.getUpdates() != null) {
        List buttons = IButtonsParser.parseIButtons(listEvent.getUpdates().toString());
        persistentStore.putList(IBUTTONS_KEY, buttons, false);
      }
    } else {
      // There is only add and delete for lists
      listEvent.getListType();
    }
  }

  @Override
  public void onActivityCleared() {

  }

  @Override
  public void onActivitySelected(String activityId) {

  }

  @Override
  public void onActivityReported(String activityId, String result, Map parameters) {

  }

  /**
   * ACTLI counts as not active while it starts and as active once onActivityStarted reports it.
   * The logout method clears the flag again.
   */
  @Override
  public void onActivityStarting(String activityId, Map parameters, boolean restarted) {
    if ("ACTLI".equals(activityId)) {
      loginProcedureActive = false;
    }
  }

  @Override
  public void onActivityStarted(String activityId, Map parameters) {
    if ("ACTLI".equals(activityId)) {
      loginProcedureActive = true;
    }
  }

  @Override
  public void onActivityStopped(String activityId, Map parameters) {
  }

  @Override
  public void onActivityUpdated(String activityId, Map parameters) {
  }

  @Override
  public void onCancelAllowedChanged(boolean cancelAllowed) {
  }

  @Override
  public void onTrafficJamChanged(boolean trafficJam) {
  }

  @Override
  public void onWarnSignalChanged(boolean warnSignal) {
  }

  @Override
  public String getServiceConfigurationId() {
    // Selects the configuration section whose map is passed to configurationUpdated.
    return "authentication";
  }

  @Override
  public int getServiceConfigurationResourceId() {
    return R.xml.authentication;
  }

}
