/*
 * Counts down a logout warning one second at a time and shows the progress on a bar. It posts
 * logout event 108 when the count reaches the limit or the user taps Yes; No just dismisses it.
 * The length comes from the time argument, and progress survives recreation through the saved
 * state. A static reference to the started instance lets dismissCurrent close it from elsewhere,
 * and isShowing reports whether one is started.
 */
package com.zenvolio.service.authentication.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AuthenticationUILogoutEvent;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class LogoutCountdownDialog extends AlertDialogFragment implements Runnable {

  public static final String timeArgKey = "time";
  /**
   * Set in onStart and cleared in onStop, so dismissCurrent acts only on a started dialog.
   */
  private static LogoutCountdownDialog current;
  private int progress = 0;
  private Handler handler;
  private int maxProgress = 0;
  private ProgressBar progressBar;
  private EventService eventBus;
  public static boolean isShowing = false;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    // Restores the tick count so a recreated dialog resumes rather than restarting; maxProgress is
    // read again from the arguments in startCountdown.
    if (savedInstanceState != null) {
      progress = savedInstanceState.getInt("progress");
      maxProgress = savedInstanceState.getInt("maxProgress");
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final View view = getActivity().getLayoutInflater().inflate(R.layout.authentication_logout_dialog, null);
    builder.setTitle(R.string.warning);
    builder.setView(view);
    builder.setPositiveButton(R.string.yes, new PositiveClickListener((this)));
    builder.setNegativeButton(R.string.no, new NegativeClickListener((this)));
    setCancelable(false);
    eventBus = FWController.getInstance().getEventService();
    progressBar = (ProgressBar) view.findViewById(R.id.logoutProgressBar);
    startCountdown();
    return builder.create();
  }

  @Override
  public void onStart() {
    current = this;
    isShowing = true;
    // startCountdown already posted a tick; removing it before re-posting leaves exactly one
    // pending tick after a restart.
    if (handler != null) {
      handler.removeCallbacks(this);
      handler.postDelayed((this), 1000);
    }
    super.onStart();
  }

  @Override
  public void onStop() {
    if (handler != null) {
      handler.removeCallbacks(this);
    }
    current = null;
    isShowing = false;
    super.onStop();
  }

  public static void dismissCurrent() {
    if (current != null) {
      isShowing = false;
      current.dismissDialog();
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    outState.putInt("progress", progress);
    outState.putInt("maxProgress", maxProgress);
    super.onSaveInstanceState(outState);
  }

  private void startCountdown() {
    // Falls back to 10 seconds when the argument is absent.
    maxProgress = getArguments().getInt(timeArgKey, 10);
    progressBar.setMax(maxProgress);
    handler = new Handler();
    handler.postDelayed((this), 1000);
  }

  @Override
  public void run() {
    // Each tick adds one. With maxProgress 10, the tenth tick, about ten seconds after start,
    // reaches 10 and calls onTimeout.
    progressBar.setProgress(++progress);
    if (progress >= maxProgress) {
      onTimeout();
    }
    handler.postDelayed((this), 1000);
  }

  final void onTimeout() {
    eventBus.postEvent(108, new AuthenticationUILogoutEvent(0,
        false));
    dismissDialog();
  }

  final synchronized void onCancelRequested() {
    dismissDialog();
  }
}
