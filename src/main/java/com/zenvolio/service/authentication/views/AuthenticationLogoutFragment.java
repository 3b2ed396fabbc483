/*
 * Shows the logged-in user and a logout action, and explains why logout is currently blocked. Once
 * the activity exists, onActivityCreated pulls the services from the application controller,
 * builds the logout button and registers it with the host's action manager. onResume then starts a
 * PeriodicUpdater that calls updateLogoutState every second through the shared handler until
 * onPause stops it. A logout click either opens LogoutCountdownDialog or posts the logout event
 * directly, and a long press on the alert icon opens a PIN overlay handled by UnlockPadListener.
 */
package com.zenvolio.service.authentication.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AuthenticationUILogoutEvent;
import com.zenvolio.service.model.User;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.service.views.ServiceSwitcher;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.views.SoftKeyboardCallback;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

public class AuthenticationLogoutFragment extends BaseFragment implements SoftKeyboardCallback {
  private TextView userNameView;
  private TextView notPossibleView;
  private ImageView alertIconView;
  private ImageView userIconView;
  private ImageStateButton logoutButton;

  private ActivityManager2 activityManager;
  private ServiceActionManager serviceActions;
  private DeviceAdapter adapter;
  private EventService eventBus;
  private TaskManagerComponents taskManager;
  private PeriodicUpdater updateTask;

  /**
   * Package-visible so PeriodicUpdater can re-post itself on it; it is created in
   * onActivityCreated, so it is null before then.
   */
  Handler handler;

  @Override
  public int getTitleResId() {
    return R.string.authenticationServiceName;
  }

  @Override
  public int getSubtitleResId() {
    return R.string.authenticationLogoutUser;
  }

  @Override
  public void refresh() {

  }

  /**
   * Package-visible because UnlockPadListener calls sendUiLogout on it; set in onActivityCreated.
   */
  AuthenticationService authenticationController;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.authentication_logout, container, false);
    userNameView = (TextView) root.findViewById(R.id.authenticationLogoutUser);
    notPossibleView = (TextView) root.findViewById(R.id.authenticationLogoutNotPossible);
    alertIconView = (ImageView) root.findViewById(R.id.authenticationLogoutAlertIcon);
    userIconView = (ImageView) root.findViewById(R.id.authenticationLogoutUserIcon);
    return root;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    final ActionBar ab = getActivity().getActionBar();
    if (ab != null) {
      ab.setTitle(R.string.authenticationServiceName);
    }
    final FWController controller = (FWController) getActivity().getApplication();
    activityManager = controller.getActivityManager();
    adapter = controller.getDeviceAdapter();
    authenticationController = controller.getAuthenticationService();
    eventBus = controller.getEventService();
    taskManager = controller.getTaskManager();
    // Created before the updater so that PeriodicUpdater finds a handler when onResume first posts
    // it.
    handler = new Handler();
    updateTask = new PeriodicUpdater((this));
    // Must run after onCreateView, because it attaches a long-click listener to the alertIconView
    // found there.
    setupLogoutButton();
    // Registered here and removed again in onDestroy; the callbacks themselves do nothing.
    if (getActivity() instanceof FragmentActivity) {
      ((FragmentActivity) getActivity()).addKeyboardCallback(this);
    }
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    if (getActivity() instanceof FragmentActivity) {
      ((FragmentActivity) getActivity()).removeKeyboardCallback(this);
    }
    super.onDestroy();
  }

  private void setupLogoutButton() {
    logoutButton = new ServiceActionButton(getActivity().getApplicationContext(),
        "btn_action_logout");
    // Starts disabled; updateLogoutState enables it once canManualLogoutNow returns true.
    logoutButton.setEnabled(false);
    logoutButton.setOnClickListener(new LogoutClickListener((this)));
    alertIconView.setOnLongClickListener(new UnlockLongClickListener((this)));
    if (getActivity() instanceof ServiceFragmentLauncher) {
      serviceActions = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();
    }
    // Only hosts that implement ServiceFragmentLauncher supply an action manager. clear() drops
    // any actions left by a previous fragment, so logout is the only action shown.
    if (serviceActions != null) {
      serviceActions.clear();
      serviceActions.addAction(new ImageButtonAction("logout",
              logoutButton));
    }
  }

  /**
   * Shows the first entry of getLoggedInUsers; with an empty list or no controller, the views keep
   * their current content. The names are joined with one space only when the first name is
   * present, so first "Ann" and last null gives "Ann ", and both null gives an empty string.
   */
  private void updateUserInfo() {
    if (authenticationController != null) {
      if (authenticationController.getLoggedInUsers().size() > 0) {
        final User loggedInUser = (User) authenticationController.getLoggedInUsers().get(0);
        if (authenticationController.isHideDriverName()) {
          // When names are hidden, the icon is made INVISIBLE rather than GONE, so the layout
          // keeps its space.
          userIconView.setVisibility(View.INVISIBLE);
          userNameView.setText("");
        }
        else {
          userIconView.setVisibility(View.VISIBLE);
          userNameView.setText(
              (loggedInUser.getFirstName() != null ? loggedInUser.getFirstName() + " " : "")
                  + (loggedInUser.getLastName() != null ? loggedInUser.getLastName() : ""));
        }
      }
    }
  }

  /**
   * Called from onResume and once a second by PeriodicUpdater, so the button and the reason text
   * follow the controller's state while the fragment is resumed.
   */
  final void updateLogoutState() {
    final boolean canLogout = authenticationController.canManualLogoutNow();
    logoutButton.setEnabled(canLogout);
    notPossibleView.setVisibility(canLogout ? View.GONE : View.VISIBLE);
    alertIconView.setVisibility(canLogout ? View.GONE : View.VISIBLE);
    // Reasons are appended in a fixed order, each on a new bullet line. The header ends with a
    // newline, so a blank line separates it from the first bullet. For example, with only an
    // automated login the text is the header, an empty line, then one bullet line.
    if (!canLogout) {
      String fullText =
          getResources().getString(R.string.authenticationLogoutImpossibleDueTo) + "\n";
      if (authenticationController.isInOtherActivity()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToActivity);
      }
      if (authenticationController.hasTachoDriverTask()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToTrip);
      }
      if (authenticationController.hasWifiTask()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToLocation);
      }
      if (authenticationController.hasBluetoothTask()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToTask);
      }
      if (authenticationController.isAdapterBusy()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToMovement);
      }
      if (!authenticationController.isManualLogin()) {
        fullText += "\n   - " + getResources()
            .getString(R.string.authenticationLogoutImpossibleDueToAutomatedLogin);
      }
      notPossibleView.setText(fullText);
    }
  }

  @Override
  public void onResume() {
    updateUserInfo();
    updateLogoutState();
    // Removing first keeps a single update chain running even if onResume repeats without a
    // matching onPause. The post runs the first update right after this pass.
    handler.removeCallbacks(updateTask);
    handler.post(updateTask);
    super.onResume();
  }

  @Override
  public void onPause() {
    // Stops the chain. PeriodicUpdater re-posts only from its own run, so nothing runs again until
    // onResume.
    handler.removeCallbacks(updateTask);
    super.onPause();
  }

  /**
   * With the popup enabled, the countdown dialog gets getLogoutTimeoutSeconds as its length and
   * posts the event itself on timeout or Yes. Otherwise event 108 is posted at once.
   */
  public void onLogoutClick(final View btn) {
    if (authenticationController.isLogoutPopupEnabled()) {
      final Bundle b = new Bundle();
      b.putInt(LogoutCountdownDialog.timeArgKey, authenticationController.getLogoutTimeoutSeconds());
      DialogLauncher.showFragmentDialog(LogoutCountdownDialog.class.getName(), b);
    }
    else {
      eventBus
          .postEvent(108, new AuthenticationUILogoutEvent(0,
              false));
    }
  }

  /**
   * Adds a full-screen, non-focusable TYPE_PHONE window through the application context's window
   * manager, so it sits above the activity rather than inside it. All ten key views share one
   * UnlockPadListener, which holds the digits entered and removes this overlay view.
   */
  public void showUnlockOverlay(final View btn) {
    final Context ctx = getActivity().getApplicationContext();
    final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    final LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.OPAQUE);
    final View rg =
        LayoutInflater.from(ctx).inflate(R.layout.unlock, null);
    final UnlockPadListener padListener = new UnlockPadListener((this), ctx, wm, rg);
    rg.findViewById(R.id.remote_disconnected_unlock_key_0).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_1).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_2).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_3).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_4).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_5).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_6).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_7).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_8).setOnClickListener(padListener);
    rg.findViewById(R.id.remote_disconnected_unlock_key_9).setOnClickListener(padListener);
    wm.addView(rg, params);
  }

  @Override
  public boolean canStepBack() {
    return true;
  }

  @Override
  public boolean stepBack() {
    // Goes to the service item named by getSwitchApplication, falling back to the ServiceSwitcher
    // activity when none is found. The result is always true because canStepBack returns true.
    final ServiceItem target =
        FWController.getInstance().getServiceItem(authenticationController.getSwitchApplication());
    if (target != null) {
      FWController.getInstance().launchServiceItem(target);
    }
    else {
      startActivity(new Intent(getActivity().getApplicationContext(), ServiceSwitcher.class));
    }
    return canStepBack();
  }

  @Override
  public void showKeyboard() {
    // nothing
  }

  @Override
  public void hideKeyboard() {
    // nothing
  }
}
