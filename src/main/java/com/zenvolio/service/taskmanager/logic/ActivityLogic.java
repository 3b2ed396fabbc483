/*
 * Reacts to activity callbacks from ActivityManager2 by starting and stopping task-manager sounds,
 * opening confirmation dialogs and bringing the task manager service forward. When an "ACTDR"
 * activity starts it sets the driving flag, starts the standby sound if a task or location is
 * found in state 6, and for trip data may warn about inactive trips. When "ACTUN" starts it clears
 * the activity and, if driving was set, may confirm entities and stop sounds. The
 * focusOnActivityChange flag is shared by the callbacks and decides whether the task manager is
 * shown, which always happens on a new thread.
 */
package com.zenvolio.service.taskmanager.logic;

import android.content.Context;
import android.os.Bundle;

import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.dialogs.EndTaskDialog;
import com.zenvolio.service.taskmanager.dialogs.EndTripDialog;
import com.zenvolio.service.taskmanager.dialogs.InactiveTripWarningDialog;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.dialog.DialogLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ActivityLogic implements ActivityListener {

	/**
	 * Package-private so ShowTaskManagerRunnable can log through this logger.
	 */
	static final Logger LOG = LogManager.createLogger("taskmanager.logic.ActivityLogic");

	/**
	 * Package-private because ShowTaskManagerRunnable reads it and casts its application context
	 * to FWController.
	 */
	Context context;
	private TaskManagerComponents taskManager;
	private ActivityManager2 activityManager;
	private AuthenticationService authentication;
	private EventService eventBus;
	private TaskManagerConfiguration configuration;
	private DataManagerContract taskData;
	private EntityStateManager entityState;
	/**
	 * Set only when an "ACTDR" activity starts and cleared only in the "ACTUN" branch of
	 * onActivityStarting, where it decides whether entities are checked and the standby and
	 * delayed-report sounds are stopped.
	 */
	private boolean driving;
	/**
	 * Starts true. onActivityReported clears it when the new id is "ACTDR" or "ACTTJ", and
	 * onActivityStarted and onActivityStopped set it back to true. While it is false, no callback
	 * shows the task manager and checkPausedEntities passes false as the dialogs' show-service
	 * flag.
	 */
	boolean focusOnActivityChange = true;

	public ActivityLogic(Context context, TaskManagerComponents taskManager, ActivityManager2 activityManager,
						 AuthenticationService authentication, EventService eventBus,
						 TaskManagerConfiguration configuration, DataManagerContract taskData,
						 EntityStateManager entityState) {

		this.context = context;
		this.taskManager = taskManager;
		this.activityManager = activityManager;
		this.authentication = authentication;
		this.eventBus = eventBus;
		this.configuration = configuration;
		this.taskData = taskData;
		this.entityState = entityState;

		// Run before registering as a listener, so the threshold matches the activity that is
		// current at construction time.
		applySpeedLimit();

		// listen for activity changes
		this.activityManager.addListener(this);
	}

	@Override
	public void onActivityStarting(String activityId, Map activityContext, boolean delayedReport) {
		LOG.info("activityStarted: " + activityId);

		// Runs for every starting activity, so the SpeedLogic threshold follows the current
		// activity's max speed whenever its context holds "SFTK".
		applySpeedLimit();

		// When driving starts, the looping standby sound plays if findEntity(Entity.TYPE_LOCATION, 6) or
		// findEntity(Entity.TYPE_TASK, 6) finds an entity.
		if ("ACTDR".equals(activityId)) {
			driving = true;
			Location activeLocation = (Location) entityState.findEntity(Entity.TYPE_LOCATION, 6);
			Task activeTask = (Task) entityState.findEntity(Entity.TYPE_TASK, 6);
			if (activeLocation != null || activeTask != null) {

				SoundNotificationManager.getInstance()
						.playRepeating(AlertLogic.STANDBY_SOUND_RES, 5000L, AlertLogic.STANDBY_SOUND_ID);
			}
			// Each top entity is cast to Trip, so this check runs only when the data reports trips
			// as its top entity type.
			if (taskData.getTopEntityType() == Entity.TYPE_TRIP) {
				List<Entity> topEntities = taskData.getEntities();
				if (topEntities != null && !topEntities.isEmpty()) {
					// Example: trips in states 1 and 5 with none in 3 leave noActiveTrip and
					// hasInactiveTrip both true, so the alert is raised. A single trip in state 3
					// suppresses it, whatever the others are.
					boolean noActiveTrip = true;
					boolean hasInactiveTrip = false;
					for (Entity topEntity : topEntities) {
						int workflow = ((Trip) topEntity).getCurrentEntityState().getStateId();
						if (3 == workflow) {
							noActiveTrip = false;
						}
						if (5 == workflow || 1 == workflow) {
							hasInactiveTrip = true;
						}
					}
					if (noActiveTrip && hasInactiveTrip) {
						if (configuration.isInactiveTripAlert()) {
							if (configuration.isInactiveTripAlertRepeat()) {
								// The repeat interval comes from configuration and is narrowed to
								// int. The popup below is decided on its own, so either alert can
								// be enabled without the other.
								SoundNotificationManager.getInstance().playRepeating(AlertLogic.INACTIVE_TRIP_SOUND_RES,
										(int) configuration.getInactiveTripAlertRepeatTime(), AlertLogic.INACTIVE_TRIP_SOUND_ID);
							} else {
								SoundNotificationManager.getInstance().playSound(AlertLogic.INACTIVE_TRIP_SOUND_RES);
							}
						}

						if (configuration.isInactiveTripPopup()) {
							DialogLauncher.showFragmentDialog(InactiveTripWarningDialog.class.getName(), null);
						}
					}

				}
			}

		}

		// Read before the "ACTUN" branch. While delayed-report processing is busy, or when this
		// start is itself a delayed report, the entity check and the sound stops are skipped, but
		// driving is still reset.
		boolean delayedReportsForWorking = entityState.getDelayedReport().isBusy();
		// Stop the sound notification when not being done fetching reports
		if ("ACTUN".equals(activityId)) {
			// The activity is cleared whether or not driving was set.
			activityManager.clearActivity();
			if (driving) {
				if (!delayedReportsForWorking && !delayedReport) {
					checkPausedEntities();

					// Stop delayed report and standby sound notifications
					SoundNotificationManager.getInstance().stopRepeating(AlertLogic.DELAYED_REPORT_SOUND_ID);
					SoundNotificationManager.getInstance().stopRepeating(AlertLogic.STANDBY_SOUND_ID);
				}

				// No longer driving
				driving = false;
			}
			// Runs on every "ACTUN" start, including when no driving was seen.
			SoundNotificationManager.getInstance().stopRepeating(AlertLogic.INACTIVE_TRIP_SOUND_ID);
		}
	}

	@Override
	public void onActivityStarted(String activityId, Map activityContext) {
		// Shows the task manager only for activities other than "ACTUN", and only when the flag,
		// the configuration and a pending location all allow it. The flag is then reset, so a
		// suppression set in onActivityReported lasts only until the next started or stopped
		// callback.
		LOG.info("activityEnded: " + activityId + " ; focusOnActivityChange = " + focusOnActivityChange);

		if (!"ACTUN".equals(activityId) && focusOnActivityChange && configuration.isGetFocusWhenActivityEndedAndLocationActive() && hasPendingEntities()) {
			showTaskManager();
		}
		focusOnActivityChange = true;
	}

	@Override
	public void onActivityStopped(String activityId, Map activityContext) {
		LOG.info("activityCancelled: " + activityId);
		focusOnActivityChange = true;
	}

	@Override
	public void onActivityReported(String oldActivityId, String newActivityId, Map activityContext) {
		LOG.info("activityChanging: " + oldActivityId + " => " + newActivityId + " ; focusOnActivityChange = " + focusOnActivityChange);
		// The flag is cleared before the "ACTUN" check below, so a report to "ACTDR" or "ACTTJ"
		// also suppresses focus in the following onActivityStarted.
		if ("ACTDR".equals(newActivityId) || "ACTTJ".equals(newActivityId)) {
			focusOnActivityChange = false;
		}

		if ("ACTUN".equals(newActivityId) && focusOnActivityChange && configuration.isGetFocusWhenActivityEndedAndLocationActive() && hasPendingEntities()) {
			showTaskManager();
		}
	}

	@Override
	public void onActivitySelected(String activityId) {
		// NOOP currently
	}

	@Override
	public void onActivityUpdated(String activityId, Map activityContext) {
		// NOOP currently
	}

	@Override
	public void onActivityCleared() {

		// Does nothing when there is no current activity. Entities are checked only when the
		// current id is "ACTUN" and delayed-report processing is idle.
		Activity current = activityManager.getCurrentActivity();
		if (current != null) {
			boolean delayedReportsForWorking = entityState.getDelayedReport().isBusy();
			// Unknown activity and no busy processing of delayed reports to update processed workflow state.
			if ("ACTUN".equals(current.getActivityId()) &&
			!delayedReportsForWorking) {
				// Check if we could have paused entities to resume
				checkPausedEntities();
			}
		}
	}

	@Override
	public void onCancelAllowedChanged(boolean cancellable) {

	}

	@Override
	public void onTrafficJamChanged(boolean available) {

	}

	@Override
	public void onWarnSignalChanged(boolean available) {

	}

	/**
	 * Asks the user to confirm finishing the current task or leaving the current location.
	 */
	private void checkPausedEntities() {
		// Computed once on entry. A task found by findEntity(Entity.TYPE_TASK, 6) takes precedence over a
		// location found by findEntity(Entity.TYPE_LOCATION, 6).
		boolean focusTaskmanagerOnLocationResume = focusOnActivityChange && configuration.isGetFocusWhenActivityEndedAndLocationActive();
		// Checks a task before a location. With trip data, it stops early when the owning entity
		// is in state 5. If neither a task nor a location is found, it falls back to focusing the
		// task manager.
		LOG.debug("checkPausedEntities : focusTaskmanagerOnLocationResume = " + focusTaskmanagerOnLocationResume);

		Entity taskEntity = entityState.findEntity(Entity.TYPE_TASK, 6);
		int topEntityType = taskData.getTopEntityType();
		Entity entity;

		if (taskEntity != null) {
			// With trip data, the task must have two levels of parents, because the state of its
			// grandparent is read here.
			if (topEntityType == Entity.TYPE_TRIP &&
					taskEntity.getParentEntity().getParentEntity().getStateId() == 5) {
				return;
			}

			try {
				// Blocks the calling thread for one second before the dialog opens. An interrupt
				// only shortens the wait.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// NOOP
			}

			Bundle params = new Bundle();
			// The message is the resource string formatted with the entity name. Id and type go
			// with it so the dialog can refer to the same entity, and the show-service flag
			// carries the focus decision computed on entry.
			params.putString("messageString", String.format(context.getResources().getString(R.string.confirmFinishedTask), taskEntity.getName()));
			params.putString("entityId", taskEntity.getId());
			params.putInt("entityType", taskEntity.getEntityType());
			params.putBoolean(EndTripDialog.SHOW_SERVICE_KEY, focusTaskmanagerOnLocationResume);
			DialogLauncher.showFragmentDialog(EndTripDialog.class.getName(), params);

		} else {
			entity = entityState.findEntity(Entity.TYPE_LOCATION, 6);
			if (entity != null) {
				// For a location, only its direct parent's state is compared with 5.
				if (topEntityType == Entity.TYPE_TRIP &&
						entity.getParentEntity().getStateId() == 5) {
					return;
				}

				Bundle params = new Bundle();
				params.putString("messageString", String.format(context.getResources().getString(R.string.confirmLeftLocation), entity.getName()));
				params.putString("entityId", entity.getId());
				params.putInt("entityType", entity.getEntityType());
				params.putBoolean(EndTaskDialog.SHOW_SERVICE_KEY, focusTaskmanagerOnLocationResume);
				DialogLauncher.showFragmentDialog(EndTaskDialog.class.getName(), params);
			} else if (focusTaskmanagerOnLocationResume && hasPendingEntities()){
				showTaskManager();
			}
		}
	}

	private void applySpeedLimit() {

		Map<String, String> context = activityManager.getActivityContext();
		// Does nothing unless the activity context holds "SFTK". The current activity's max speed
		// then becomes the task speed threshold in SpeedLogic.
		if (context != null && context.containsKey("SFTK")) {

			Activity currentActivity = activityManager.getCurrentActivity();
			int splimit = currentActivity.getMaxSpeed();
			taskManager.getSpeedLogic().setSpeedThreshold(splimit);

		}

	}

	/**
	 * Splits on single spaces, and runs of spaces yield no empty tokens. For example, "A  B C"
	 * gives [A, B, C], and an empty string passes an empty list to setDelayedReports.
	 */
	public void sendTokens(String msg) {
		List<String> tokens = new ArrayList<>();
		StringTokenizer tokenizer = new StringTokenizer(msg, " ");
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		activityManager.setDelayedReports(tokens);
	}

	public boolean isActivityRunning() {
		Activity current = activityManager.getCurrentActivity();
		// False when there is no current activity or its id is "ACTUN".
		return current != null && !"ACTUN".equals(current.getActivityId());
	}

	private void showTaskManager() {

		// Starts a new thread on every call; repeated calls are not merged.
		Thread showThread = new Thread(new ShowTaskManagerRunnable(this));
		showThread.start();
	}

	private boolean hasPendingEntities() {
		// Counts as pending only when at least one location is listed in state 3.
		List<Entity> pendingWork = entityState.listEntitiesByState(Entity.TYPE_LOCATION, 3);
		return pendingWork != null && !pendingWork.isEmpty();
	}

	private boolean hasFocusTarget() {
		return configuration.getFilteredActivities() != null;
	}
}
