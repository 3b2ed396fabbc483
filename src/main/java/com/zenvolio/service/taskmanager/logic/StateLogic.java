/*
 * Reacts to entity state changes, data commits and events 13 and 14 by driving further state
 * changes, dialogs, views, sounds, deletions and freight updates. onEntityChanged dispatches on
 * entity type and target state, and many cases call setState on related entities in turn. Deletion
 * takes two steps: scheduleDeletion moves the entity to its deletion state either now or later
 * through an EntityDeletionTask on deleteTimer, and the trip state 10 and location state 11 cases
 * of onEntityChanged then remove it through the data manager. After each state change, the ids of
 * the first trip, location and task in state 3 go to the activity manager.
 */
package com.zenvolio.service.taskmanager.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.notification.sound.SoundNotificationManager;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.protocol.parser.taskmanagement.DateTimeParser;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataException;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.dialogs.EndLocationDialog;
import com.zenvolio.service.taskmanager.dialogs.StartNextTaskDialog;
import com.zenvolio.service.taskmanager.integration.TransFollowActivity;
import com.zenvolio.service.taskmanager.integration.TransFollowFreightDocument;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.taskmanager.views.TaskManagerView;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class StateLogic implements EventObserver, CommitListener, EntityStateListener {

    private static final Logger logger = LogManager.createLogger("taskmanager.logic.StateLogic");

    private TaskManagerService taskManager;
    private ActivityManager2 activityManager;
    private AuthenticationService authenticationManager;
    private EventService eventManager;
    private PersistenceStore persistence;
    private TaskManagerConfiguration configuration;
	private DataManagerContract dataManager;
    /**
     * The application context is taken from the FWController singleton when the object is built.
     * It is used only to address the TransFollowActivity intents in sendFreightUpdates.
     */
    private Context context = FWController.getInstance().getApplicationContext();

    /**
     * Package-private so EntityDeletionTask can call setState on it when a delayed deletion fires.
     */
    EntityStateManager stateManager;

    /**
     * One background thread named TM_DELETE runs every delayed EntityDeletionTask, so delayed
     * state changes happen off the thread that scheduled them.
     */
    private Timer deleteTimer;

    public StateLogic(TaskManagerService taskManager, ActivityManager2 activityManager,
				      AuthenticationService authenticationManager,
					  EventService eventManager, PersistenceStore persistence,
					  TaskManagerConfiguration configuration, DataManagerContract dataManager,
					  EntityStateManager stateManager) {
        this.taskManager = taskManager;
        this.activityManager = activityManager;
        this.authenticationManager = authenticationManager;
        this.eventManager = eventManager;
        this.persistence = persistence;
        this.configuration = configuration;
		this.dataManager = dataManager;
        this.stateManager = stateManager;

        // Publishes the state-3 ids once at start, so the activity manager has context before any
        // state change arrives.
        reportTaskIds();

        // The timer must exist before the scheduleDeletions calls below, because scheduleDeletion
        // queues tasks on it.
        deleteTimer = new Timer("TM_DELETE");

        dataManager.addCommitListener(this);
        stateManager.addStateListener(this);

        // Subscribes to event ids 13 and 14, the only two ids that event() handles.
        eventManager.addObserver(this, new int[] { 13, 14 });

        // schedule deletion of locations that are already in state 6 or 2
        if (configuration.isDeleteLocations()) {
            scheduleDeletions(stateManager.listEntitiesByState(Entity.TYPE_LOCATION, 6));
            scheduleDeletions(stateManager.listEntitiesByState(Entity.TYPE_LOCATION, 2));
        }

		// Trips already in state 6 or 2 are rescheduled only when trips are the top entity type,
		// and without the isDeleteLocations check that guards locations.
		if (dataManager.getTopEntityType() == Entity.TYPE_TRIP) {
			scheduleDeletions(stateManager.listEntitiesByState(Entity.TYPE_TRIP, 6));
			scheduleDeletions(stateManager.listEntitiesByState(Entity.TYPE_TRIP, 2));
		}
    }

    @Override
    public void onEntityError(Entity entity, int sourceState, int targetState, StateException error) {
    }

    @Override
    public void onEntityChanged(Entity entity, int sourceState, int targetState) {

        // trip
        if (entity.getEntityType() == Entity.TYPE_TRIP) {
            int state = targetState;

            // For trips: 2 accepts pending children, 4 and 6 may open the trip view and then stop
            // the inactive-trip sound, 7 to 9 schedule deletion after the configured delay, and 10
            // removes the trip from the data store. Other states do nothing.
            switch (state) {
                case 2:
                    processEntityTree(entity);
                    break;
                case 4:
                case 6:
                    if (configuration.isShowChildrenWhenStartingParent()) {
                        showEntityView(entity);
                    }
                    playInactiveTripSound();
                    break;
                case 7:
                case 8:
                case 9:
                    scheduleDeletion(entity);
                    break;
                case 10:
                    deleteEntity(entity);
                    break;
            }
        }

        // location
        if (entity.getEntityType() == Entity.TYPE_LOCATION) {
            int state = targetState;

            switch (state) {
                case 2:
                    processEntityTree(entity);
                    break;
                // Location state 5 first queues arrival times to TransFollow when it is installed,
                // then shares the handling of 7: start the first task or show the location view,
                // then the standby sound check.
                case 5:
                    if (taskManager.isTransFollowInstalled()) {
                        fillArrivalTimes((Location)entity);
                    }
                    // fall through
                case 7:
                    if (configuration.isAutoPropagateFirstTaskState()) {
                        startFirstTask((Location)entity);
                    } else {
                        if (configuration.isShowChildrenWhenStartingParent()) {
                            showEntityView(entity);
                        }
                    }

                    playStandbySound();
                    break;
                case 6:
                    // The pause warning is skipped while the state manager's delayed report is
                    // marked as delayed.
                    if (!stateManager.getDelayedReport().isDelayed()) {
                        DialogLauncher.showDialog(R.string.warning, R.string.warningLocationPaused, R.string.ok);
                    }
                    break;
                case 8:
                    // Reaching 8 may complete the parent trip once every location is done. It then
                    // falls through, so 8, 9 and 10 all schedule the location's deletion when
                    // isDeleteLocations is on.
                    if (configuration.isEndTripAfterLastLocation()) {
                        Trip parentTrip = (Trip)entity.getParentEntity();
                        completeTripIfDone(parentTrip);
                    }
                    // fall through
                case 9:
                case 10:
                    if (configuration.isDeleteLocations()) {
                        scheduleDeletion(entity);
                    }
                    break;
                // State 11 is the location's deletion state, set by scheduleDeletion,
                // EntityDeletionTask or scheduleExpiredEntities. Its tasks are processed before
                // the location itself is removed.
                case 11:
                    markTasksDeleted((Location)entity);
                    deleteEntity(entity);
                    break;
                }
        }

        // task
		if (entity.getEntityType() == Entity.TYPE_TASK) {
			switch (targetState) {
				// Starting a task (state 4) switches to the activity manager view if configured,
				// and queues loading start times to TransFollow.
				case 4:
					dismissActivityView();
					if (taskManager.isTransFollowInstalled()) {
						fillLoadingTimes((Task)entity);
					}
					break;
                case 6:
                    if (!stateManager.getDelayedReport().isDelayed()) {
                        DialogLauncher.showDialog(R.string.warning, R.string.warningTaskPaused, R.string.ok);
                    }
                    break;

				// For 5, 8 and 9 with auto parent change on, the calling thread waits one second
				// before the parent location is checked. StartNextTaskDialog is considered for the
				// parent in every one of these states.
				case 5:
				case 8:
				case 9:
					if (configuration.isAutoChangeParentState()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// ignored
						}
						// The parent is cast to Location, so a task's parent must be a location
						// here.
						Location location = (Location)entity.getParentEntity();

						showLocationDialog(location, (Task)entity);
					}
                    showStartedTaskDialog((Location)entity.getParentEntity());
					break;
                case 7:
                    playStandbySound();
                    break;
			}

		}

		// send the ids of the entities in state 3
		reportTaskIds();
    }

    @Override
    public void onCommit() {
        // With auto-accept on, every commit re-runs the acceptance pass over all entities.
        if (configuration.isAutoAccept()) {
            syncEntityStates();
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void event(int eventId, Event event) {
		// Event 13 optionally accepts pending entities, then moves entities that have an end time
		// to their deletion states. Event 14 looks up the trip in state 3.
		if (eventId == 13) {
			if (configuration.isAutoAccept()) {
				syncEntityStates();
			}
            scheduleExpiredEntities();
		} else if (eventId == 14) {
            activateTrip();
		}
    }

    /**
     * Accepts top-level work: trips and locations in state 0 go to state 2, while a task in state
     * 0 keeps its state because targetState stays -1. Entities in other states hand their children
     * to processEntityTree. A null entity list does nothing.
     */
    private void syncEntityStates() {
        List entities = dataManager.getEntities();
        if (entities != null) {
            Iterator it = entities.iterator();
            while (it.hasNext()) {
                Entity e = (Entity)it.next();
                int entityState = e.getCurrentEntityState().getStateType();
                if (entityState == 0) {
                    int targetState = -1;

                    if (e.getEntityType() == Entity.TYPE_TRIP) {
                        targetState = 2;
                    }
                    if (e.getEntityType() == Entity.TYPE_LOCATION) {
                        targetState = 2;
                    }

                    if (targetState != -1) {
                        stateManager.setState(e, targetState);
                    }
                } else if (entityState != 2 || entityState != 7) {
                    processEntityTree(e);
                }
            }
        }
    }

    /**
     * Acts only when auto-accept or auto-accept-children is on. Child locations and tasks in state
     * 0 move to 2 and are not descended into here; other children are walked recursively. Example:
     * a trip whose location is in state 3 with tasks in 0 gets those tasks moved to 2.
     */
    private void processEntityTree(Entity e) {
        if (configuration.isAutoAccept() || configuration.isAutoAcceptChildren()) {
            List children = e.getChildEntities();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    Entity child = (Entity)children.get(i);

                    int entityState = child.getCurrentEntityState().getStateType();
                    if (entityState == 0) {
						int targetState = -1;

						if (child.getEntityType() == Entity.TYPE_LOCATION) {
							targetState = 2;
						}
						if (child.getEntityType() == Entity.TYPE_TASK) {
							targetState = 2;
						}

						if (targetState != -1) {
	                        stateManager.setState(child, targetState);
						}
					} else if (entityState != 2 || entityState != 7) {
                        processEntityTree(child);
                    }
                }
            }
        }
    }

    /**
     * Only the first child, cast to Task, is moved to state 4. A location with a null or empty
     * child list is left alone.
     */
    private void startFirstTask(Location location) {
        List tasks = location.getChildEntities();
        if (tasks != null && tasks.size() > 0) {
            Task task = (Task)tasks.get(0);

            stateManager.setState(task, 4);
        }
    }

    /**
     * Expects a non-null child list. Shows StartNextTaskDialog for the first task whose
     * stateManager.getChildren result contains 4, so at most one dialog opens per call.
     */
    private void showStartedTaskDialog(Location location) {

        List child = location.getChildEntities();
        Iterator itR = child.iterator();
        while(itR.hasNext()) {
            Task task = (Task)itR.next();
            if (stateManager.getChildren(task).contains(new Integer(4)) == false)
                continue;

            Bundle args = new Bundle();
            args.putString("entityId", task.getId());
            args.putInt("entityType", task.getEntityType());

            DialogLauncher.showFragmentDialog(StartNextTaskDialog.class.getName(), args);

            break;
        }
    }

    /**
     * Stops the repeating TM-STANDBY sound only when stateManager.findEntity returns neither a
     * location nor a task for state 6. If either is found, the sound is left as it is.
     */
    private void playStandbySound() {
        boolean shouldPlay = true;

        Location location = (Location)stateManager.findEntity(Entity.TYPE_LOCATION, 6);
        Task task = (Task)stateManager.findEntity(Entity.TYPE_TASK, 6);

        if (location != null || task != null)
            shouldPlay = false;

        if (shouldPlay) {
            SoundNotificationManager.getInstance().stopRepeating("TM-STANDBY");
        }
    }

    /**
     * Stops the repeating TM-INACTIVE-TRIP sound with no further checks.
     */
    private void playInactiveTripSound() {
        SoundNotificationManager.getInstance().stopRepeating("TM-INACTIVE-TRIP");
    }

    /**
     * Acts only when switching to the activity manager is configured, the UI has been created and
     * an "activitymanager" service item exists. Otherwise nothing happens.
     */
    private void dismissActivityView() {
        if (configuration.isSwitchToAm()) {
            FWController fwController = FWController.getInstance();
            if (fwController.isUiCreated()) {
                ServiceItem activityManager = fwController.getServiceItem("activitymanager");
                if (activityManager != null) {
                    fwController.launchServiceItem(activityManager);
                }
            }
        }
    }

	/**
	 * If the task's state id is 5 and it is the location's only child, the location moves straight
	 * to 8. Otherwise EndLocationDialog is offered only when every child is in state 6. Example:
	 * children in states 6 and 6 show the dialog; 6 and 8 do not.
	 */
	private void showLocationDialog(Location location, Task task) {

        List child = location.getChildEntities();
        if (task.getStateId() == 5 && child != null && child.size() == 1) {
			stateManager.setState(location, 8);
		} else {
            boolean showDialog = true;

            List children = location.getChildEntities();
            for (int i = 0; i < children.size(); i++) {
                int state = ((Entity)children.get(i)).getCurrentEntityState().getStateType();
                if (state != 6) {
                    showDialog = false;
                    break;
                }
            }

            if (showDialog) {
                Bundle args = new Bundle();
                args.putString("entityId", location.getId());
                args.putInt("entityType", location.getEntityType());

                DialogLauncher.showFragmentDialog(EndLocationDialog.class.getName(), args);

            }
        }
    }

    /**
     * Moves the trip to 7 only when each of its locations is in state 2, 6 or 7; a single location
     * in another state, such as 5, returns early. An empty location list also yields 7, while a
     * null list or null trip changes nothing.
     */
    private void completeTripIfDone(Trip trip) {
        if (trip == null) {
            return;
        }

        List locations = trip.getChildEntities();
        if (locations != null) {
            Iterator it = locations.iterator();
            while (it.hasNext()) {
                Location location = (Location)it.next();
                int state = location.getCurrentEntityState().getStateType();
                if (state != 2 && state != 6 && state != 7) {
                    return;
                }
            }

            stateManager.setState(trip, 7);
        }
    }

    /**
     * Passes the trip found in state 3 to stateManager.canTransition with target 5. When no trip
     * is in state 3, no call is made.
     */
    private void activateTrip() {
        Trip trip = (Trip)stateManager.findEntityByState(Entity.TYPE_TRIP, 3);
        if (trip != null) {
            stateManager.canTransition(trip, 5);
        }
    }

    /**
     * Two-pane layouts always show the entity's list. Single-pane layouts open the only child's
     * detail when there is exactly one child, and the list otherwise. Nothing happens while no
     * TaskManagerView instance exists.
     */
    private void showEntityView(Entity entity) {

        TaskManagerView taskManagerView = TaskManagerView.getInstance();
        if (taskManagerView != null) {

            boolean twoPane = taskManagerView.isTwoPane();

            if(twoPane) {
                taskManagerView.showList(entity);
            } else {

                List child = entity.getChildEntities();
                //behaviour on single pane
                if(child != null && child.size() == 1) {
                    taskManagerView.showDetail((Entity)child.get(0));
                } else {
                    taskManagerView.showList(entity);
                }
            }
        }
    }

    /**
     * When task delete notifications are configured, calls canTransition with target 11 for each
     * child task. A null location or child list is skipped.
     */
    private void markTasksDeleted(Location location) {
        if (location == null) {
            return;
        }

        List tasks = location.getChildEntities();
        if (tasks != null) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                Task task = (Task)it.next();
                if (configuration.isSendTaskDeleteNotification()) {
                    stateManager.canTransition(task, 11);
                }
            }
        }
    }

    /**
     * Marks locations and trips that have an end time for deletion.
     */
    private void scheduleExpiredEntities() {
        // Any nonzero end time counts, whether past or future. Locations go to 11 and trips to 10,
        // the states whose onEntityChanged cases delete them.
        List locations = dataManager.getEntitiesOfType(Entity.TYPE_LOCATION);
        if (locations != null) {
            Iterator it = locations.iterator();
            while (it.hasNext()) {
                Location location = (Location)it.next();
                if (location.getEndTime() != 0) {
                    stateManager.setState(location, 11);
                }
            }
        }

        List trips = dataManager.getEntitiesOfType(Entity.TYPE_TRIP);
        if (trips != null) {
            Iterator it = trips.iterator();
            while (it.hasNext()) {
                Trip trip = (Trip)it.next();
                if (trip.getEndTime() != 0) {
                    stateManager.setState(trip, 10);
                }
            }
        }
    }

    /**
     * A null list schedules nothing; each entry goes through scheduleDeletion separately.
     */
    private void scheduleDeletions(List entities) {
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                Entity current = (Entity)entities.get(i);
                scheduleDeletion(current);
            }
        }
    }

    /**
     * Deletes the entity at once if its delete timeout is already in the past,
     * otherwise schedules the deletion on the delete timer.
     */
    private void scheduleDeletion(final Entity entity) {
        // Times are in milliseconds, as Timer.schedule expects. Example: last update at 10000,
        // delete delay 5000 and now 12000 give a delay of 3000 and a timer task; now 16000 gives
        // -1000, so the state is set at once. A delay of exactly 0 also acts at once.
        long deleteTimeout = entity.getLastStateUpdateTime() + configuration.getDeleteDelay();
        long delay = deleteTimeout - Clock.now();

        if (delay <= 0) {
            logger.debug("Scheduling entity for deletion : " + entity.getCode() + " ; should have already been deleted at : " + deleteTimeout);
            // The immediate path uses the same targets as EntityDeletionTask, 10 for trips and 11
            // for locations. Other types are only logged.
            if (entity.getEntityType() == Entity.TYPE_TRIP) {
                stateManager.setState(entity, 10);
            } else if (entity.getEntityType() == Entity.TYPE_LOCATION) {
                stateManager.setState(entity, 11);
            }
        } else {

            logger.debug("Scheduling entity for deletion : " + entity.getCode() + " ; delete in : " + delay);
            deleteTimer.schedule(new EntityDeletionTask(this, entity), delay);
        }
    }

    /**
     * The entity is removed twice. The first transaction removes it and cleans up attachments,
     * then is rolled back; the second removes it and is committed before pending data model
     * updates are cleared. On DataException the open transaction is rolled back, and any failure
     * of that rollback is ignored.
     */
    private void deleteEntity(Entity entity) {
        try {
            dataManager.beginTransaction(false, true);
            dataManager.removeEntity(entity);
            dataManager.cleanupAttachments();
            dataManager.rollbackTransaction();

            dataManager.beginTransaction(false, false);
            dataManager.removeEntity(entity);
            dataManager.commitTransaction();
            dataManager.clearDataModelUpdates();

        } catch (DataException e) {
            logger.error("DataException caught", e);

            try {
                dataManager.rollbackTransaction();
            } catch (DataException e2) {
                // ignored
            }
        }
    }

    /**
     * A new map is built on each call, so a type with no state-3 entity is absent rather than kept
     * from the previous report. Only the first entry of each list is used.
     */
    private void reportTaskIds() {

        Map extraContext = new HashMap();

        List trips = stateManager.listEntitiesByState(Entity.TYPE_TRIP, 3);
        if (trips != null && trips.size() > 0) {
            extraContext.put("TTID", ((Entity)trips.get(0)).getId());
        }

        List locations = stateManager.listEntitiesByState(Entity.TYPE_LOCATION, 3);
        if (locations != null && locations.size() > 0) {
            extraContext.put("TLID", ((Entity)locations.get(0)).getId());
        }

        List tasks = stateManager.listEntitiesByState(Entity.TYPE_TASK, 3);
        if (tasks != null && tasks.size() > 0) {
            extraContext.put("TKID", ((Entity)tasks.get(0)).getId());
        }

        activityManager.setExternalContext(extraContext);
    }

	/**
	 * Marks arrival on the location's own freight documents and on those of each of its tasks,
	 * using the same two field names for all.
	 */
	private void fillArrivalTimes(Location location) {
		if (location == null) {
			return;
		}

		List filledFields = new ArrayList();
		filledFields.add("COLLECTION_ARRIVAL_TIME");
		filledFields.add("DELIVERY_ARRIVAL_TIME");

        List locationTransFollowFreightDocumentList = location.getTransFollowFreightDocuments();

        sendFreightUpdates(locationTransFollowFreightDocumentList, filledFields);

        List tasks = location.getChildEntities();
        if (tasks != null) {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                Task task = (Task)iterator.next();

                List taskTransFollowFreightDocumentList = task.getTransFollowFreightDocuments();

                sendFreightUpdates(taskTransFollowFreightDocumentList, filledFields);
            }
        }
	}

	/**
	 * Loading start is sent only for the task's own documents, not for its location's.
	 */
	private void fillLoadingTimes(Task task) {
		if (task == null) {
			return;
		}

		List filledFields = new ArrayList();
		filledFields.add("COLLECTION_LOADING_START_TIME");
		filledFields.add("DELIVERY_UNLOADING_START_TIME");

        List taskTransFollowFreightDocumentList = task.getTransFollowFreightDocuments();

        sendFreightUpdates(taskTransFollowFreightDocumentList, filledFields);
	}

	/**
	 * A single UTC timestamp is taken per call and shared by all documents. For each document,
	 * only the fields it declares through hasFillField are sent. Example: a document declaring
	 * just DELIVERY_ARRIVAL_TIME gets one extra. A document with no matching field gets no intent.
	 */
	private void sendFreightUpdates(List docs, List filledFields) {
		if (docs == null || filledFields == null || docs.isEmpty()) {
			return;
		}

		String nowFormattedUTC = DateTimeParser.formatUtcDateTime(new Date(Clock.now()));

		Map fillValues = null;

		Iterator docsIterator = docs.iterator();
		while (docsIterator.hasNext()) {
			TransFollowFreightDocument document = (TransFollowFreightDocument)docsIterator.next();

			// fillValues is reused across documents and cleared here, so no value carries over
			// from one document to the next.
			if (fillValues != null) {
				fillValues.clear();
			}

			Iterator filledFieldsIterator = filledFields.iterator();
			while (filledFieldsIterator.hasNext()) {
				String fillField = (String)filledFieldsIterator.next();

				logger.debug("Freight document fill fields = " + document.getFillFields());

				if (document.hasFillField(fillField)) {
					logger.debug("Freight document has fill field : " + fillField);
					if (fillValues == null) {
						fillValues = new HashMap();
					}
					fillValues.put(fillField, nowFormattedUTC);
				}
			}

			if (fillValues != null && !fillValues.isEmpty()) {
				// Each intent carries the action update_extras, the document key as fdid, the
				// carrier code when present, and one extra per filled field. It is queued on the
				// task manager's integration manager rather than started directly.
				Intent intent = new Intent(context, TransFollowActivity.class);
				intent.putExtra("action", "update_extras");
				intent.putExtra("fdid", document.getKey());
				if (document.getCarrierCode() != null) {
					intent.putExtra("carrier_code", document.getCarrierCode());
				}

				Iterator fillValuesIterator = fillValues.entrySet().iterator();
				while (fillValuesIterator.hasNext()) {
					Map.Entry entry = (Map.Entry)fillValuesIterator.next();
					intent.putExtra((String)entry.getKey(), (String)entry.getValue());
				}

				taskManager.getIntegrationManager().queueIntent(intent);
			}
		}
	}
}
