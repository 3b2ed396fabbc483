/*
 * Keeps the task-manager notification, its extra-info count and the alert sounds in step with how
 * many top-level trips or locations are unviewed. Updates are driven by data commits, viewed
 * entities, entity state changes and the event bus, where it acts on codes 100, 101, 14 and 200.
 * soundAlertEnabled, taken from the current activity or from start events, gates every alert
 * sound. soundAlertsMuted is set when the start-new-trip dialog opens and blocks further prompts
 * until the setter clears it. It also shows error, warning and operation-result dialogs.
 */
package com.zenvolio.service.taskmanager.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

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
import com.zenvolio.service.event.types.TaskManagerOperationResultEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.data.ViewListener;
import com.zenvolio.service.taskmanager.dialogs.StartNewTripDialog;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.taskmanager.views.InfoMessage;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.dialog.DialogLauncher;

import java.util.List;

/**
 * Logic for:<br/>
 * <br/>
 * <ul>
 * <li>Alerts</li>
 * <li>Sounds</li>
 * <li>Notifications</li>
 * <li>Popups</li>
 * </ul>
 * <br/>
 */
public class AlertLogic implements EventObserver, CommitListener, ViewListener, EntityStateListener {

	public static final int NOTIFY_SOUND_RES = R.raw.notify;
	/**
	 * Each repeating sound has its own id, so it can be stopped separately even when several share
	 * the same raw resource.
	 */
	public static final String ALERT_SOUND_ID = "TM-ALERT";
	public static final int DING_SOUND_RES = R.raw.ding;
	public static final String DELAYED_REPORT_SOUND_ID = "TM-DELAYED_REPORT";
	public static final int STANDBY_SOUND_RES = R.raw.ding;
	public static final String STANDBY_SOUND_ID = "TM-STANDBY";
	public static final int INACTIVE_TRIP_SOUND_RES = R.raw.ding;
	public static final String INACTIVE_TRIP_SOUND_ID = "TM-INACTIVE-TRIP";
	private static final Logger LOG = LogManager.createLogger("taskmanager.logic.AlertLogic");
	/**
	 * Taken from the singleton once, at construction.
	 */
	private FWController fwController = FWController.getInstance();
	private Context context;
	private ActivityManager2 activityManager;
	private AuthenticationService authentication;
	private EventService eventBus;
	private TaskManagerConfiguration configuration;
	private DataManagerContract tripData;
	private EntityStateManager entityState;
	/**
	 * Stays false until the constructor or event 100 sets it. While it is false,
	 * updateAlertNotification stops every alert sound and starts none.
	 */
	private boolean soundAlertEnabled;
	/**
	 * Set to true when StartNewTripDialog is shown. While it is true, promptTripReport does
	 * nothing, and only setSoundAlertsMuted clears it.
	 */
	private boolean soundAlertsMuted;

	public AlertLogic(Context context, ActivityManager2 activityManager, AuthenticationService authentication,
					  EventService eventBus, TaskManagerConfiguration configuration, DataManagerContract tripData,
					  EntityStateManager entityState) {
		this.context = context;
		this.activityManager = activityManager;
		this.authentication = authentication;
		this.eventBus = eventBus;
		this.configuration = configuration;
		this.tripData = tripData;
		this.entityState = entityState;

		// Attach state changes to update view.
		tripData.addCommitListener(this);
		tripData.addViewListener(this);
		entityState.addStateListener(this);

		eventBus.addObserver(this, new int[]{100, 101, 13, 14, 200});

		// The initial sync runs only with a logged-in user; otherwise both flags keep their
		// defaults until events arrive.
		if (hasAuthenticatedUser()) {
			Activity current = activityManager.getCurrentActivity();
			if (current != null) {
				setSoundAlertEnabled(current.isSoundAlertEnabled());
			}
			updateAlertNotification();
		}
	}

	@Override
	public void onCommit() {
		updateAlertNotification();

		// When the committed data holds no entities, all four repeating sounds stop, including
		// standby and inactive-trip.
		List<Entity> changed = tripData.getEntities();
		if (changed == null || changed.isEmpty()) {
			stopAlertSounds();
		}

	}

	@Override
	public void onReset() {
		// NOOP
	}

	/**
	 * Entity state changed
	 */
	@Override
	public void onEntityChanged(Entity entity, int oldState, int newState) {
		// Trip changes fall through to the location case, so they also run updateAlerts. Other
		// entity types are ignored.
		switch (entity.getEntityType()) {
			case Entity.TYPE_TRIP:
				if (newState == 2 && configuration.isAutoStartTripOnNewData()) {
					List<Entity> topLevel = tripData.getEntitiesOfType(Entity.TYPE_TRIP);
					List unviewedEntities = entityState.listEntitiesWithStateId(Entity.TYPE_TRIP, 1);
					// Prompts only when this is the one top-level trip not listed by
					// listEntitiesWithStateId(Entity.TYPE_TRIP, 1). For example, 3 trips with 2 listed gives a
					// prompt. A null list needs exactly one trip.
					if ((unviewedEntities == null && topLevel.size() == 1) || (unviewedEntities != null && unviewedEntities.size() + 1 == topLevel.size())) {
						promptTripReport(false);
					}
				}
				// no break
			case Entity.TYPE_LOCATION:
				updateAlerts();
				break;
		}

	}

	/**
	 * Entity sent to state that could not be handled
	 */
	@Override
	public void onEntityError(Entity entity, int previousState, int errorState, StateException exception) {
		// Only error code -12 produces a dialog; the -1 values mean no dialog.
		int messageId = -1;
		int titleId = -1;

		if (exception.getErrorCode() == -12) {
			titleId = R.string.warning;
			messageId = R.string.warningCouldNotStartActivity;
		}

		if (messageId != -1) {
			DialogLauncher.showDialog(titleId, messageId, R.string.ok);
		}

	}

	@Override
	public void onComplete() {
		DialogLauncher.showDialog(R.string.warning, R.string.warningReportSetAsideUndetermined, R.string.ok);
	}

	/**
	 * Something has changed in the view
	 */
	@Override
	public void onEntityViewed(Entity entity) {
		updateAlertNotification();
	}

	@Override
	public void event(int eventCode, Event event) {
		if (eventCode == 100) {
			final ActivityStartEvent mse = (ActivityStartEvent) event;
			setSoundAlertEnabled(mse.isAllowSoundAlerts());

		} else if (eventCode == 101) {
			final ActivityEndEvent mee = (ActivityEndEvent) event;
			if ("ACTLI".equals(mee.getActivityId())) {
				// After an "ACTLI" activity ends, DelayedAlertThread waits five seconds and then
				// calls reportPendingAlerts on that thread.
				new DelayedAlertThread(this).start();
			}

		} else if (eventCode == 14) {
			updateAlerts();

		} else if (eventCode == 200) {
			TaskManagerOperationResultEvent resultEvent = (TaskManagerOperationResultEvent) event;
			// Results other than "OK" show nothing.
			if ("OK".equals(resultEvent.getOperationResult().getResult())) {
				showOperationResults();
			}
		}
	}

	/**
	 * Force an update of the alerts and notifications
	 */
	public void reportPendingAlerts() {
		// Runs only when a user is logged in and the "taskmanager" service item exists. It
		// refreshes the notification, then either warns about a trip in state 4 or, when
		// configured, prompts to start a trip.
		if (hasAuthenticatedUser() && fwController.getServiceItem("taskmanager") != null) {
			updateAlertNotification();

			// A trip from findEntityByState(Entity.TYPE_TRIP, 4) shows the paused-trip warning instead of the
			// auto-start prompt.
			Trip activeTrip = (Trip) entityState.findEntityByState(Entity.TYPE_TRIP, 4);

			if (activeTrip != null) {
				DialogLauncher.showDialog(R.string.warning, R.string.warningTripPaused, R.string.ok);
			} else if (configuration.isAutoStartTripOnLogin()) {
				promptTripReport(false);
			}
		}
	}

	private void setSoundAlertEnabled(boolean enabled) {
		boolean wasEnabled = soundAlertEnabled;
		soundAlertEnabled = enabled;
		// Update if a repeating alert is active;
		if (wasEnabled != enabled && configuration.isAlertRepeat()) {
			updateAlertNotification();
		}
	}

	private void updateAlertNotification() {

		// Sounds stop whenever alerts are disabled, before any user or service check.
		if (!soundAlertEnabled) {
			stopAlertSounds();
		}

		if (hasAuthenticatedUser() && fwController.getServiceItem("taskmanager") != null) {

			// The same count drives the notification and the extra info. For example, two unviewed
			// trips show the notification with extra info "2".
			int messageCount = countUnviewedEntities();

			if (messageCount != 0) {
				// Alert
				showAlertNotification();
				FWController.getInstance().setServiceExtraInfo("taskmanager", "" + messageCount);

				if (soundAlertEnabled) {
					if (configuration.isAlertRepeat()) {
						// playRepeating is called again on each refresh while the count is
						// non-zero.
						SoundNotificationManager.getInstance().playRepeating(NOTIFY_SOUND_RES,
								(int) configuration.getAlertRepeatTime(), ALERT_SOUND_ID);
					} else {
						SoundNotificationManager.getInstance().playSound(NOTIFY_SOUND_RES);
					}
				}

			} else {
				cancelAlertNotification();
				FWController.getInstance().setServiceExtraInfo("taskmanager", null);

				// stop the repeating alert sound
				SoundNotificationManager.getInstance().stopRepeating(ALERT_SOUND_ID);
			}
		} else {
			// With no user or no service item, the notification is cancelled and all sounds stop.
			cancelAlertNotification();
			stopAlertSounds();
		}
	}

	/**
	 * Check if all updates and alerts have been seen by the user
	 */
	private void updateAlerts() {
		// stop alerts if there is no user or no task manager service
		if (!hasAuthenticatedUser() || fwController.getServiceItem("taskmanager") == null) {
			// Both checks can run in the same call; the second depends only on whether anything is
			// unviewed.
			stopAlertSounds();
			cancelAlertNotification();
		}

		// When nothing unviewed, cancel notification and stop any sounds
		if (!hasUnviewedEntities()) {
			stopAlertSounds();
			cancelAlertNotification();
			FWController.getInstance().setServiceExtraInfo("taskmanager", null);
		}
	}

	private boolean hasUnviewedEntities() {
		// Reads entities of the data's top type. Only Trip and Location instances count, and the
		// first unviewed one ends the search.
		List<Entity> trips = tripData.getEntitiesOfType(tripData.getTopEntityType());
		if (trips != null) {
			for (Entity entity : trips) {
				if (entity instanceof Trip) {
					if (!((Trip) entity).isViewed()) {
						return true;
					}
				} else if (entity instanceof Location) {
					if (!((Location) entity).isViewed()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int countUnviewedEntities() {
		int count = 0;
		// Uses the same filter as hasUnviewedEntities, so a non-zero count matches a true result
		// there.
		List<Entity> trips = tripData.getEntitiesOfType(tripData.getTopEntityType());
		if (trips != null) {
			for (Entity entity : trips) {
				if (entity instanceof Trip) {
					if (!((Trip) entity).isViewed()) {
						count++;
					}
				} else if (entity instanceof Location) {
					if (!((Location) entity).isViewed()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	private void stopAlertSounds() {
		LOG.debug("stopping sounds!");
		// stop all alert sounds
		SoundNotificationManager.getInstance().stopRepeating(ALERT_SOUND_ID);
		SoundNotificationManager.getInstance().stopRepeating(DELAYED_REPORT_SOUND_ID);
		SoundNotificationManager.getInstance().stopRepeating(STANDBY_SOUND_ID);
		SoundNotificationManager.getInstance().stopRepeating(INACTIVE_TRIP_SOUND_ID);
	}

	private void showAlertNotification() {

		// Prepare a notification.
		FWController controller = FWController.getInstance();
		String ticker = controller.getResources().getString(R.string.notificationTickerNewTask);

		long when = com.zenvolio.service.util.time.Clock.now();
		String title = controller.getResources().getString(R.string.notificationTitleAppName);
		String text = controller.getResources().getString(R.string.notificationTextNewTask);

		Intent notificationIntent = new Intent(context, FWLauncher.class);
		notificationIntent.setAction("com.zenvolio.action.ACTION_OPEN_DISPLAYABLE_SERVICE");
		notificationIntent.putExtra("displayableService", "taskmanager");
		// Request code 2 broadcasts to FWLauncher with the open action and "displayableService"
		// set to "taskmanager".
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 2, notificationIntent, 0);

		// Build the notification
		final Notification.Builder builder = new Notification.Builder(controller)
				.setContentIntent(pIntent).setSmallIcon(R.drawable.notification_taskmanagement)
				.setContentTitle(title).setContentText(text)
				.setTicker(ticker)
				.setWhen(when);

        String CHANNEL_ID = "AndroidFW";
		// On Android O and later the channel is registered on every call and set on the builder,
		// because notifications there need a channel id.
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.O)) {
            CharSequence name = "Efficio";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager = FWController.getInstance().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
			builder.setChannelId(CHANNEL_ID);
        }

		Notification notification = builder.build();

		// send a notification
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is also used by cancelAlertNotification, so each notify replaces the same
		// notification, and cancel removes it.
		notificationManager.notify(1, notification);

	}

	private void cancelAlertNotification() {
		// cancel notification if currently exists
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

	private void promptTripReport(boolean silently) {

		// Prompts only when auto-accept is on, the prompts are not muted and a user is logged in.
		if (configuration.isAutoAccept() && !isSoundAlertsMuted() && hasAuthenticatedUser()) {

			List<Entity> reports = entityState.listEntitiesByState(Entity.TYPE_TRIP, 3);
			// No prompt while any entity is listed by listEntitiesByState(Entity.TYPE_TRIP, 3).
			if (reports == null || reports.isEmpty()) {
				List<Entity> trips = tripData.getEntitiesOfType(Entity.TYPE_TRIP);

				Trip entity = null;
				if (trips != null) {
					for (Entity current : trips) {
						// Picks the first trip in list order whose state is 2 or 3.
						if (current.getStateId() == 2 || current.getStateId() == 3) {
							entity = (Trip) current;
							break;
						}
					}
				}

				if (entity != null) {
					List<Integer> stateList = entityState.getChildren(entity);
					// Acts only when the list from getChildren contains 4. If silently is true,
					// the trip is set to state 4 without a dialog; otherwise prompts are muted and
					// the dialog opens.
					if (stateList.contains(4)) {
						if (silently) {
							entityState.setState(entity, 4);
						} else {
							setSoundAlertsMuted(true);
							Bundle params = new Bundle();
							params.putString("entityId", entity.getId());
							params.putInt("entityType", entity.getEntityType());
							DialogLauncher.showFragmentDialog(StartNewTripDialog.class.getName(), params);
						}
					}
				}
			}
		}
	}

	public boolean isSoundAlertsMuted() {
		return soundAlertsMuted;
	}

	public void setSoundAlertsMuted(boolean value) {
		soundAlertsMuted = value;
	}

	private boolean hasAuthenticatedUser() {
		List<String> loggedInUsers = authentication.getLoggedInUsers();
		// A null or empty list of logged-in users counts as no user.
		return !(loggedInUsers == null || loggedInUsers.size() == 0);
	}

	private void showOperationResults() {
		if (hasAuthenticatedUser()) {
			// The detailed popup needs a non-empty update list, while the plain popup is shown
			// even with none. Updates are cleared afterwards, even when popups are disabled.
			List list = tripData.getDataModelUpdates();
			if (configuration.isOperationPopup()) {
				if (configuration.isOperationPopupDetailed()) {
					if (list != null && !list.isEmpty()) {
						DialogLauncher.showStringDialog(R.string.taskmanagerServiceName,
								InfoMessage.getInstance().createMessage(list), R.string.ok);
					}
				} else {
					DialogLauncher.showDialog(R.string.taskmanagerServiceName, R.string.warningOperationProcessed,
							R.string.ok);
				}
			}

			if (list != null && !list.isEmpty()) {
				tripData.clearDataModelUpdates();
			}
		}
	}
}
