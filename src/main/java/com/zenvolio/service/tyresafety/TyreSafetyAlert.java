/*
 * Turns tyre data updates and activity events into an alert: a dialog when the data newly starts
 * alerting, a status notification, a "!" marker on the controller and an alert sound. The service
 * pushes data through onDataUpdated and onDataCleared, and the event bus delivers activity start,
 * activity end and clear events. Every one of these paths ends in updateAlert or clearAlerts. Two
 * notions of alert coexist: isAlertActive judges the latest data, while the alertActive field
 * records whether the notification has been raised, so notification and sound fire only on that
 * transition.
 */
package com.zenvolio.service.tyresafety;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.FWController;
import com.zenvolio.service.FWLauncher;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ActivityEndEvent;
import com.zenvolio.service.event.types.ActivityStartEvent;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

/**
 * Alert handling for the TyreSafetyService.
 * 
 * Is updated whenever the tyre safety data changes and when an activity starts or ends. Alerting
 * means displaying a notification and playing a sound if allowed.
 */
public class TyreSafetyAlert implements EventObserver, TyreSafetyListener {

	public static final int ALERT_SOUND = R.raw.ding;
	public static final String DELAYED_REPORT_SOUND_KEY = "TM-DELAYED_REPORT";

	private FWController controller = FWController.getInstance();

	private ActivityManager2 activityManager;
	private Context context;
	private boolean soundAlertEnabled;
	/**
	 * Set by suppressDelayedReport to keep the sound silent, and reset to false whenever the data
	 * newly starts alerting in onDataUpdated.
	 */
	private boolean reportSent;
	private boolean alertActive;

	private TyreSafetyService service;

	private EventService eventBus;
	private AuthenticationService authentication;

	private TyreSafetyData currentData;
	
	public TyreSafetyAlert(Context context, TyreSafetyService service, ActivityManager2 activityManager, 
				AuthenticationService authentication, EventService eventBus) {
		this.context = context;
		this.service = service;
		this.activityManager = activityManager;
		this.authentication = authentication;
		this.eventBus = eventBus;
		// Seeds currentData from the service's cache before registering as a listener; if that
		// cached packet already alerts, the dialog can appear during construction.
		onDataUpdated(service.getCurrentData());
		service.addListener(this);
		eventBus.addObserver(this, new int[]{ 100, 101, 13, 14 });
		if (authentication.hasLoggedInUsers()) {
			Activity activity = activityManager.getCurrentActivity();
			// Without a current activity the sound flag stays false, so any alert starts silent.
			if (activity != null) setSoundAlertEnabled(activity.isSoundAlertEnabled());
			updateAlert();
		}
	}

	@Override
	public synchronized void event(int eventId, Event event) {
		if (eventId == 100) {
			ActivityStartEvent evt = (ActivityStartEvent) event;
			setSoundAlertEnabled(evt.isAllowSoundAlerts());
		} else if (eventId == 101) {
			ActivityEndEvent end = (ActivityEndEvent) event;
			// Only the end of the activity with this id schedules the recheck, which runs on the
			// new thread and waits for this object's lock.
			if ("ACTLI".equals(end.getActivityId())) {
				// recheck the alert 2 seconds after the activity has ended
				new AlertDelayThread(this).start();	
			}
		} else if (eventId == 14) {
			clearAlerts();
		}
	}

	@Override
	public synchronized void onDataUpdated(TyreSafetyData data) {
		// wasAlert must be read before currentData is replaced, or the transition test below could
		// never see the old state. Example: an old pressure byte 0x00 and a new 0x01 give false
		// then true, so the dialog shows and reportSent resets.
		boolean wasAlert = isAlertActive();
		currentData = data;
		if (isAlertActive() && !wasAlert) {
			if (authentication.hasLoggedInUsers()) {
				if (controller.getServiceItem("tyresafety") != null) {
					DialogLauncher.showDialog(R.string.warning, R.string.tpmsWarningGeneric, R.string.ok);
				}
			}
			reportSent = false;
		}
		updateAlert();
	}

	@Override
	public synchronized void onDataCleared() {
		currentData = null;
		clearAlerts();
	}
	
	/** Called 2 seconds after an activity end event has been processed.
	 */
	final synchronized void recheckAlert() {
		// Unlike onDataUpdated, this shows the dialog whenever the data still alerts, even if the
		// alert was already raised.
		if (!authentication.hasLoggedInUsers()) return;
		if (controller.getServiceItem("tyresafety") == null) return;
		updateAlert();
		if (isAlertActive()) {
			DialogLauncher.showDialog(R.string.warning, R.string.tpmsWarningGeneric, R.string.ok);
		}
	}

	private void setSoundAlertEnabled(boolean enabled) {
		boolean wasEnabled = soundAlertEnabled;
		soundAlertEnabled = enabled;
		// Only a real change of the flag while repeat mode is on re-evaluates the alert.
		if (wasEnabled != enabled && service.isRepeatAlert()) {
			updateAlert();
		}
	}

	/** Raise or clear alert, depending on all the rules.
	 */
	private void updateAlert() {
		// Runs before the other checks so that disabled sound silences a repeating alert even when
		// nothing else changes.
		if (!soundAlertEnabled) stopSound();
		if (!authentication.hasLoggedInUsers() || controller.getServiceItem("tyresafety") == null) {
			cancelNotification();
			stopSound();
			alertActive = false;
			return;
		}
		if (isAlertActive()) {
			// Edge-triggered: once the notification is raised, further alerting packets do nothing
			// here, so the sound is not restarted.
			if (!alertActive) {
				showNotification();
				FWController.getInstance().setServiceExtraInfo("tyresafety", "!");
				if (soundAlertEnabled && !reportSent) {
					if (service.isRepeatAlert()) {
						// Skips when a repeating sound under this key is already running; the long
						// repeat time is narrowed to int for the call.
						if (!SoundNotificationManager.getInstance().isRepeating(DELAYED_REPORT_SOUND_KEY)) {
							SoundNotificationManager.getInstance().playRepeating(ALERT_SOUND,
									(int)service.getRepeatTime(), DELAYED_REPORT_SOUND_KEY);
						}
					} else {
						SoundNotificationManager.getInstance().playSound(ALERT_SOUND);
					}
				}
				alertActive = true;
			}
		} else {
			cancelNotification();
			FWController.getInstance().setServiceExtraInfo("tyresafety", null);
			SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_SOUND_KEY);
			alertActive = false;
		}
	}

	/** Clears the notification and sound where no alert applies. */
	private void clearAlerts() {
		// With nobody logged in or the service item gone, notification and sound are removed
		// whatever the data says.
		if (!authentication.hasLoggedInUsers() || controller.getServiceItem("tyresafety") == null) {
			stopSound();
			cancelNotification();
		}
		if (!isAlertActive()) {
			stopSound();
			cancelNotification();
			FWController.getInstance().setServiceExtraInfo("tyresafety", null);
		}

		// Reset in every case; when the data still alerts and a user is logged in, only this flag
		// changes, so the next updateAlert raises notification and sound again.
		alertActive = false;
	}

	private boolean isAlertActive() {
		return isAlertCondition(currentData);
	}

	private boolean isAlertCondition(TyreSafetyData currentData) {
		// Unrecognised level bytes decode to -1, which is not LEVEL_NONE and so counts as an
		// alert. Example: pressure byte 0x00 with secondary byte 0xFF means no sensor and no
		// alert, while a present sensor with secondary byte 0x11 alerts.
		return currentData != null && currentData.isValidPacket()
				&& (currentData.getPressureLevel() != TyreSafetyData.LEVEL_NONE
						|| (currentData.isSensorPresent() && currentData.getSecondaryLevel() != TyreSafetyData.LEVEL_NONE));
	}

	private void stopSound() {
		SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_SOUND_KEY);
	}

	/**
	 * Later raises in this alert episode stay silent until the data leaves and re-enters the alert
	 * state.
	 */
	public synchronized void suppressDelayedReport() {
		reportSent = true;
		stopSound();
	}

	public boolean isDelayedReportSent() {
		return reportSent;
	}
	
	private void showNotification() {
		Context context = FWController.getInstance();
		String tickerText = context.getResources().getString(R.string.tpmsNotificationTickerAlert);
		final long when = Clock.currentTimeMillis();
		String contentTitle = context.getResources().getString(R.string.notificationTitleAppName);
		String contentText = context.getResources().getString(R.string.tpmsWarningGeneric);
		// Tapping the notification sends this intent as a broadcast with request code 11.
		Intent intent = new Intent(this.context, FWLauncher.class);
		intent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
		intent.putExtra("displayableService", "tpms");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 11, intent, 0);
		Notification notification = new Notification.Builder(context)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.notification_tpms)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setTicker(tickerText)
				.setWhen(when)
				.build();

		NotificationManager notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 5 is shared with cancelNotification; posting again under it replaces the existing
		// notification rather than adding one.
		notificationManager.notify(5, notification);
    }
    
    private void cancelNotification(){
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(5);
    }

}
