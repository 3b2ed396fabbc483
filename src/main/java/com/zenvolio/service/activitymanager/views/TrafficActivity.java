/*
 * Modal dialog that ticks once per second, advancing a progress bar and playing a ding on each
 * tick. "Yes" calls onConfirmed. "No", or reaching the limit, calls onDeclined, which picks the
 * next activity from the current activity id and the current speed. The static instance and
 * showing flags track the visible dialog from onStart to onStop, so dismissActive can close it
 * from anywhere. progress and maxProgress survive recreation through saved state.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityController;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class TrafficActivity extends AlertDialogFragment implements Runnable {
      
   public static final int DING_SOUND_RES = (R.raw.ding);
   public static final String TIME_ARG = "time";
   /**
    * Set true by startCountdown and onStart, and cleared by onStop and dismissActive. onDeclined
    * does nothing while it is false.
    */
   public static boolean showing = false;
   
   private static TrafficActivity instance = null;
   
   private ActivityController activityManager;
   
	private ProgressBar progressBar;

	/**
	 * Ticks elapsed so far. The countdown ends when it reaches maxProgress.
	 */
	private int progress = 0;
	private int maxProgress = 0;

	private Handler handler;

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
	   if (savedState != null) {
	      progress = savedState.getInt("progress");
	      maxProgress = savedState.getInt("maxProgress");
	   }
	   
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View v = inflater.inflate(R.layout.activitymanager_traffic, null);

		builder.setTitle(R.string.warning);
		builder.setView(v);

		builder.setPositiveButton(R.string.yes, new TrafficConfirmListener(this));
		builder.setNegativeButton(R.string.no, new TrafficDeclineListener(this));

		// Makes back or outside taps unable to close the dialog, leaving the buttons, the timeout
		// and dismissActive.
		setCancelable(false);
		
		activityManager = (ActivityController) FWController.getInstance().getActivityManager();
		progressBar = (ProgressBar) v.findViewById(R.id.trafficProgressBar);

		// progressBar must be assigned first, because startCountdown sets its maximum.
		startCountdown();
		
		return builder.create();
	}

	@Override
	public void onStart() {
	   instance = this;
	   showing = true;
	   // Removing before posting keeps at most one pending tick, even though startCountdown has
	   // already posted one.
	   if (handler != null) {
	      handler.removeCallbacks(this);
	      handler.postDelayed(this, 1000);
	   }
	   super.onStart();
	}
	
	@Override
	public void onStop() {
	   // Stops ticking while the dialog is not visible. onStart resumes it.
	   if (handler != null) {
	      handler.removeCallbacks(this);
	   }
	   instance = null;
	   showing = false;
	   super.onStop();
	}
	
	/**
	 * Clears showing before dismissing, so any tick still pending makes onDeclined a no-op.
	 */
	public static void dismissActive() {
	   if (instance != null) {
	      showing = false;
	      instance.dismissDialog();
	   }
	}

   @Override
   public void onSaveInstanceState(Bundle state) {
      state.putInt("progress", progress);
      state.putInt("maxProgress", maxProgress);
      super.onSaveInstanceState(state);
   }

   /**
    * Requires arguments to be set. maxProgress is reloaded from TIME_ARG with a default of 15,
    * replacing any restored value. With 15, the fifteenth tick brings progress to 15, which meets
    * the limit after about 15 seconds.
    */
   private void startCountdown() {

		Bundle b = getArguments();
		maxProgress = b.getInt(TIME_ARG, 15);
		progressBar.setMax(maxProgress);

		handler = new Handler();
		handler.postDelayed(this, 1000);
		
		showing = true;
	}

	/**
	 * Increments before displaying, so the first tick shows 1. It reposts even after onDeclined,
	 * so if the dialog stays open, onDeclined runs again every second.
	 */
	@Override
	public void run() {
		progressBar.setProgress(++progress);
		
		SoundNotificationManager.getInstance().playSound(DING_SOUND_RES);

		if (progress >= maxProgress) {
			onDeclined();
		}
		
		handler.postDelayed(this, 1000);
	}

	/**
	 * Switches to "ACTTJ" unless it is already current, then closes the dialog.
	 */
	final void onConfirmed() {
		String currentActivityId = activityManager.getCurrentActivity() != null
		      ? activityManager.getCurrentActivity().getActivityId() : null;
		if (!"ACTTJ".equals(currentActivityId)) {
			activityManager.stopActivity("ACTTJ", null);
		}
		this.dismissDialog();
	}

	/**
	 * Does nothing without a current activity or when not showing. With "ACTTJ" or "ACTDR" current
	 * and speed above 0, it switches to "ACTDR" if needed and closes. At speed 0 or below, it
	 * calls stopActivity("ACTUN"), and it closes only if no report is pending. Otherwise the next
	 * tick retries. Any other current activity just closes the dialog.
	 */
	final synchronized void onDeclined() {
	   if (activityManager.getCurrentActivity() != null && showing) {
	      String currentActivityId = activityManager.getCurrentActivity().getActivityId();
	      if ("ACTTJ".equals(currentActivityId) || "ACTDR".equals(currentActivityId)) {
	         if (activityManager.getTrafficJamMonitor().getCurrentSpeed() > 0) {
	            if (!currentActivityId.equals("ACTDR")) {
	               activityManager.stopActivity("ACTDR", null);
	            }
	            this.dismissDialog();
	         }
	         else {
	            activityManager.stopActivity("ACTUN", null);
	            if (!activityManager.isReportPending()) {
	               this.dismissDialog();
	            }
	         }
	      }
	      else {
	         this.dismissDialog();
	      }
	   }
	}
}
