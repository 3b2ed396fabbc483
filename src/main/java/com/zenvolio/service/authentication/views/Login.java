/*
 * Controls user sign-in. In onCreate it first tries to switch straight to the application when
 * users are already logged in. If connection management is on and there is no remote link, it
 * sends the user to RemoteDeviceSelection. Only after that does it build either the
 * remote-authentication layout or the keyboard layout with user autocomplete and a password field.
 * While the screen is visible it watches remote connection status and returns to device selection
 * on a disconnect. It also watches movement, and updateWarning, run on the UI thread through the
 * movement runnables, locks or unlocks the keyboard inputs. Observers are added in onCreate and
 * onResume and removed in onPause.
 */
package com.zenvolio.service.authentication.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.BluetoothController;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.StatusMonitor;
import com.zenvolio.service.adapter.WifiController;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.RemoteConnectionEvent;
import com.zenvolio.service.model.User;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.settings.views.LanguageActivity;
import com.zenvolio.service.state.StateManager;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.views.AutoCompleteKeyboardEditText;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class Login extends FragmentActivity implements SpeedAndMovementListener, EventObserver {
    /**
     * Persistence key for the list of user names that logged in by keyboard; attemptLogin extends
     * it and onCreate reads it to fill the autocomplete.
     */
    public static final String KNOWN_USERS = "known_users";
    /**
     * Persistence key for the user name of the last successful keyboard login, which
     * restoreLastKnownUser puts back into the user field when remember-login is on.
     */
    public static final String LAST_KNOWN_USER = "last_known_user";
    /**
     * Boolean intent extra; when true, isRemoteLogin returns false so the keyboard layout is used,
     * and the connection-management redirect is skipped.
     */
    public static final String SHOW_LOGIN_SCREEN = "showLoginScreen";
    // event type id of remote connection status events
    private static final int REMOTE_CONNECTION_STATUS = 17;
    private AuthenticationService authenticator;
    private EventService eventBus;
    private PersistenceStore persistence;
    private StateManager state;
    private TextView warningView;
    private AutoCompleteKeyboardEditText userField;
    /**
     * Package-visible so that LoginUserItemClickListener can clear it when a known user is picked.
     */
    EditText passwordField;
    private Button loginButton, usersButton;
    private DeviceAdapter adapters;
    private StatusMonitor connectionAdapter;
    /**
     * driving holds the latest movement state and decides whether updateWarning locks the inputs;
     * dropDownPending flips on each users-button click and starts true so that the first click
     * opens the list.
     */
    private boolean driving, dropDownPending = true;
    /**
     * Names read from KNOWN_USERS; it stays null in the remote layout, and attemptLogin checks for
     * that before extending it.
     */
    private List knownUsers;
    /**
     * Copied from the SHOW_LOGIN_SCREEN extra in onCreate, then read by isRemoteLogin and
     * onResume.
     */
    private boolean loginScreenRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FWController applicationController = (FWController) getApplication();
        adapters = applicationController.getDeviceAdapter();
        authenticator = applicationController.getAuthenticationService();
        eventBus = applicationController.getEventService();
        state = applicationController.getStateManager();
        // If any application service is missing, setup ends here, before persistence,
        // connectionAdapter or any layout is set.
        if (adapters == null || authenticator == null || eventBus == null || state == null) {
            return;
        }
        persistence = authenticator.getPersistentStore();
        connectionAdapter = applicationController.getDeviceAdapter().getStatusMonitor();
        List users = authenticator.getLoggedInUsers();
        // When users are already logged in, switchToApplication(false) is tried first; if it
        // succeeds, the screen finishes without ever showing a layout.
        if (users != null && users.size() > 0 && tryAutoLogin(false)) {
            finish();
            return;
        }

        Intent startupIntent = getIntent();
        if (startupIntent != null) {
            // Without the extra, loginScreenRequested stays false.
            loginScreenRequested = startupIntent.getBooleanExtra(SHOW_LOGIN_SCREEN, false);
        }

        // Under connection management, and with no explicit login request, a missing remote link
        // sends the user to device selection; an existing link is observed so that event() can
        // send them back on a disconnect.
        if (!loginScreenRequested && authenticator.isConnectionManagementEnabled()) {
            if (!state.isRemoteConnected()) {
                openRemoteDeviceSelection();
                return;
            } else {
                eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
            }
        }

        // isRemoteLogin picks the layout; userField, passwordField and loginButton exist only in
        // the keyboard branch, which is why updateWarning checks isRemoteLogin before touching
        // them.
        if (isRemoteLogin()) {
            setContentView(R.layout.authentication_remote_login);
            ImageView remoteAuthLogo = (ImageView)findViewById(R.id.loginScreenRemoteAuthenticationImage);
            ImageButton remoteAuthButton = (ImageButton)findViewById(R.id.loginScreenUnlockButton);

            // Remote or IButton authentication is checked before tacho-driver, so the tacho images
            // appear only when neither of the first two applies.
            if(authenticator.isRemoteAuthentication() || authenticator.isAuthenticateIButtonEvent()) {
                remoteAuthLogo.setImageResource(R.drawable.ibutton);
                remoteAuthButton.setImageResource(R.drawable.login_empty);
            } else if (authenticator.isAuthenticateTachoDriverEvent()) {
                remoteAuthLogo.setImageResource(R.drawable.tacho);
                remoteAuthButton.setImageResource(R.drawable.login_door);
            }
        } else {
            setContentView(R.layout.authentication_login);
            userField = (AutoCompleteKeyboardEditText) findViewById(R.id.authenticationLoginUser);
            userField.setOnItemClickListener(new LoginUserItemClickListener(this));

            // Known user names feed the autocomplete adapter, and then the last known user is
            // prefilled.
            knownUsers = persistence.getEntries(KNOWN_USERS);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.default_list_entry, (String[]) knownUsers.toArray(new String[knownUsers.size()]));
            userField.setAdapter(adapter);
            restoreLastKnownUser();

            usersButton = (Button) findViewById(R.id.authenticationLoginUsersButton);
            usersButton.setOnClickListener(new UsersButtonClickListener(this));

            passwordField = (EditText) findViewById(R.id.authenticationLoginPassword);
            loginButton = (Button) findViewById(R.id.authenticationLoginButton);
        }
        // warningView is looked up in both layouts; updateWarning returns early while it is still
        // null.
        warningView = (TextView) findViewById(R.id.authenticationLoginWarning);
    }

    /**
     * Observers are removed while the screen is paused and added again in onResume, so events that
     * arrive in between are not handled here.
     */
    @Override
    protected void onPause() {
        if (eventBus != null) {
            eventBus.removeObserver(this);
        }
        if (connectionAdapter != null) {
            connectionAdapter.removeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every early exit still calls super.onResume, which Android requires of each onResume
        // override.
        if (authenticator == null) {
            finish();
            super.onResume();
            return;
        }

        // When users are logged in and remote login is allowed, this screen is not needed and
        // closes.
        if (authenticator.hasLoggedInUsers() && authenticator.isRemoteLoginAllowed()) {
            finish();
            super.onResume();
            return;
        }

        // Movement updates are subscribed only when login while driving is forbidden; otherwise
        // driving changes only through the isRunning snapshot below.
        if (!authenticator.isLoginWhileDrive()) {
            connectionAdapter.addListener(this);
        }

        // Repeats the onCreate connection check: with no link and no explicit request go to device
        // selection, otherwise watch for a disconnect.
        if(authenticator.isConnectionManagementEnabled()) {
            if(!loginScreenRequested && !state.isRemoteConnected()) {
                openRemoteDeviceSelection();
            } else {
                if (eventBus != null) {
                    eventBus.addObserver(this, new int[]{REMOTE_CONNECTION_STATUS});
                }
            }
        }

        // The initial driving state comes from isRunning, so the warning and input locking are
        // right before the first movement callback arrives.
        driving = connectionAdapter.isRunning();
        updateWarning();
        super.onResume();
    }

    /**
     * Prefills only when remember-login is on; a null stored value leaves the field unchanged.
     */
    private void restoreLastKnownUser() {
        if (authenticator.isRememberLogin()) {
            String lastKnownUser = (String) persistence.get(LAST_KNOWN_USER, false);
            if (lastKnownUser != null) {
                userField.setText(lastKnownUser);
            }
        }
    }

    /**
     * Called on the UI thread from the movement runnables and from onResume. While driving it
     * shows the driving alert and, in the keyboard layout, ends batch edits, clears focus and
     * disables both fields and the login button; otherwise it clears the alert and enables them
     * again.
     */
    final void updateWarning() {
        if (warningView == null) {
            return;
        }

        if (driving) {
            warningView.setText(R.string.authenticationAlertDriving);
            if(!isRemoteLogin()) {
                userField.endBatchEdit();
                userField.clearFocus();
                userField.setEnabled(false);
                passwordField.clearFocus();
                passwordField.endBatchEdit();
                passwordField.setEnabled(false);
                loginButton.setEnabled(false);
            }
        } else {
            warningView.setText("");
            if(!isRemoteLogin()) {
                userField.setEnabled(true);
                passwordField.setEnabled(true);
                loginButton.setEnabled(true);
            }
        }
    }

    /**
     * Odd clicks open the drop-down and clear the flag, and even clicks only set it again:
     * starting from true, click 1 shows the list, click 2 sets true, and click 3 shows it again.
     */
    final void toggleUserDropDown() {
        if (dropDownPending) {
            userField.showDropDown();
            dropDownPending = false;
        } else dropDownPending = true;
    }

    /**
     * Back never reaches super, so back alone cannot leave this screen; under Wi-Fi or Bluetooth
     * connection management the matching controller is acted on first, and then device selection
     * opens.
     */
    @Override
    public void onBackPressed() {
        if (authenticator.isWifiConnectionManagement()) {
            WifiController wifi = adapters.getWifi();
            if (wifi != null) {
                wifi.disconnectNetwork(wifi.getNetworkCount());
                wifi.isConnected();
            }
            openRemoteDeviceSelection();
        }

        if (authenticator.isBluetoothConnectionManagement()) {
            BluetoothController bluetooth = adapters.getBluetooth();
            if (bluetooth != null) {
                bluetooth.stopDiscovery();
            }
            openRemoteDeviceSelection();
        }
    }

    /**
     * Passes the user and password text, as currently typed, to attemptLogin.
     */
    public void handleLogin(View view) {
        attemptLogin(userField.getText().toString(), passwordField.getText().toString());
    }

    /**
     * Restarts Login with SHOW_LOGIN_SCREEN set, so the new instance shows the keyboard layout and
     * skips the device-selection redirect; CLEAR_TOP together with finish leaves only that
     * instance.
     */
    public void handleLoginScreenUnlock(View view) {
        Intent loginIntent = new Intent(getApplicationContext(), Login.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra(SHOW_LOGIN_SCREEN, true);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Opens language settings. When the adapter-service version check passes it sends a vendor
     * settings intent for the language-and-keyboard submenu. Otherwise it opens the app's
     * LanguageActivity if internal language selection is on, or else the system locale settings.
     */
    public void handleLocale(View view) {
        if(AndroidAdapterService.onGarminDeviceWithAtLeastVersion(3.5f)) {
            Intent intent = new Intent("com.garmin.action.SETTINGS");
            intent.addCategory("com.garmin.intent.category.SUB_SETTINGS");
            intent.putExtra("subMenu", "LANGUAGE_AND_KEYBOARD");
            intent.putExtra("displayRelated", false);
            startActivity(intent);
        } else {
            if (FWController.getInstance().isInternalLanguageSelectionEnabled()) {
                Context appContext = FWController.getInstance();
                Intent intent = new Intent(appContext, LanguageActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCALE_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * There are three outcomes. A valid user who is not yet logged in is logged in by keyboard and
     * remembered. A user who is already logged in triggers switchToApplication, and the screen
     * closes if that succeeds. A null result shows the login error dialog.
     */
    private void attemptLogin(String user, String password) {
        User authenticatedUser = authenticator.authenticate("keyboard", user, password);
        if (authenticatedUser != null && !authenticator.isLoggedIn(authenticatedUser)) {
            authenticator.login(authenticatedUser, true, "keyboard");
            if (!authenticator.isInstallerLoggedIn() && !authenticator.isCustomerAdminLoggedIn() && // do not store these special users in the persistent list
                    knownUsers != null && !knownUsers.contains(user)) {
                // A copy of the list is extended instead of the stored list itself, and then the
                // whole list is written back.
                List<String> updatedList = new ArrayList<String>(knownUsers);
                updatedList.add(user);
                knownUsers = updatedList;
                persistence.putList(KNOWN_USERS, knownUsers, false);
            }
            // The last user is stored for installer and customer-admin logins too, because this
            // line sits outside the check above.
            persistence.put(LAST_KNOWN_USER, user, false); // remember me
        } else if (authenticatedUser != null && authenticator.isLoggedIn(authenticatedUser)) {
            boolean success = tryAutoLogin(false);
            if (success) {
                finish();
            }
        } else {
            DialogLauncher.showDialog(R.string.warning, R.string.authenticationLoginError, R.string.ok);
        }
    }

    /**
     * Delegates to switchToApplication; both callers pass false.
     */
    private boolean tryAutoLogin(boolean invokedByUser) {
        return authenticator.switchToApplication(invokedByUser);
    }

    /**
     * An explicit login-screen request always wins; otherwise any of the three remote
     * authentication kinds selects the remote layout.
     */
    private boolean isRemoteLogin() {
        if(loginScreenRequested) {
            return false;
        } else {
            return authenticator.isRemoteAuthentication() || authenticator.isAuthenticateIButtonEvent() || authenticator.isAuthenticateTachoDriverEvent();
        }
    }

    /**
     * Starts RemoteDeviceSelection with CLEAR_TOP and finishes this screen; onCreate returns right
     * after calling it.
     */
    private void openRemoteDeviceSelection() {
        Intent remoteDeviceSelectionIntent = new Intent(this, RemoteDeviceSelection.class);
        remoteDeviceSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(remoteDeviceSelectionIntent);
        finish();
    }

    /**
     * Speed is not used; only movement affects the warning.
     */
    @Override
    public void speedUpdated(int speed) {
    }

    @Override
    public void speedUnknown() {
    }

    /**
     * Listener callbacks write driving and post updateWarning to the UI thread, because views may
     * only be changed there.
     */
    @Override
    public void movementUpdated(boolean newMovement) {
        driving = newMovement;
        runOnUiThread(new MovementUpdateRunnable(this));
    }

    /**
     * Unknown movement counts as not driving, which unlocks the inputs.
     */
    @Override
    public void movementUnknown() {
        driving = false;
        runOnUiThread(new MovementUnknownRunnable(this));
    }

    /**
     * A disconnected status sends the user back to device selection; connected events are ignored.
     */
    @Override
    public void event(int id, Event e) {
        if (REMOTE_CONNECTION_STATUS == id) {
            RemoteConnectionEvent remote = (RemoteConnectionEvent) e;
            if(!remote.isConnected()) {
                openRemoteDeviceSelection();
            }
        }
    }
}
