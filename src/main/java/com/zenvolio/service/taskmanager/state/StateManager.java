/*
 * Queues requested state changes of trips, locations and tasks and applies them one at a time. The
 * setState methods append a PendingStateChange to the queue under its lock, and the
 * StateQueueWorker built in the constructor shares that queue. For one change, processOperation
 * checks that the entity still exists, that a user is logged in and that every rule accepts the
 * target. It then either asks the DelayedReport for a question path, which QuestionAnswerCallback
 * finishes later, or applies the change at once. Applying a change also drives the activity
 * manager through canTransition. notifySuccess and notifyFailure inform listeners and call
 * markQueueFinished, which clears currentOperation and notifies the queue.
 */
package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.TaskManagerStateUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.EntityState;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.protocol.parser.taskmanagement.ActionsParser;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.ActivityBusyRule;
import com.zenvolio.service.taskmanager.rules.ActivityStateRule;
import com.zenvolio.service.taskmanager.rules.LocationStateRule;
import com.zenvolio.service.taskmanager.rules.MovingSpeedRule;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.rules.StateRule;
import com.zenvolio.service.taskmanager.rules.TaskStateRule;
import com.zenvolio.service.taskmanager.rules.TripStateRules;
import com.zenvolio.service.util.properties.PropertyQueries;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Queues and applies state changes of trips, locations and tasks.
 */
public class StateManager implements ActivityListener, EventObserver, CommitListener, EntityStateManager {

  /**
   * The change being handled. markQueueFinished sets it to null, and the not-allowed paths compare
   * their op against it before releasing the queue.
   */
  PendingStateChange currentOperation;
  public static final String TRIP_ID_KEY = "SFTT";
  public static final String LOCATION_ID_KEY = "SFTL";
  public static final String TASK_ID_KEY = "SFTK";
  private static final String DRIVER_ID_KEY = "driverid";
  private static final String DELETED_HISTORY_KEY = "deletedHistory";

  static final Logger LOG = LogManager.createLogger("taskmanager.state.StateManager");


  final ActivityManager2 activityManager;
  private final AuthenticationService authService;
  private final DeviceAdapter adapter;
  private final EventService eventBus;
  private final PersistenceStore persistence;
  private final QuestionService reporter;
  /**
   * Package-visible so QuestionAnswerCallback can reset it. It holds the last report's path and
   * answers, which notifySuccess puts into the update event and hands to report listeners.
   */
  final DelayedReport delayedReport;
  private final TaskManagerConfiguration configuration;
  private final DataManagerContract taskData;
  private List rules;
  private List activityRules;
  /**
   * Id and type of each entity whose state type reached 7. The history is loaded from persistence
   * at start and capped at the configured maximum.
   */
  private List deletedEntities;
  private boolean active = false;
  /**
   * Also the monitor for the worker handoff: enqueue and markQueueFinished call notify on it while
   * holding its lock.
   */
  final Vector queue;
  /**
   * Also serves as the lock for taskListeners, so both listener collections are guarded by the
   * same monitor.
   */
  private final Set listeners;
  private List taskListeners;
  private final StateQueueWorker queueWorker;
  /**
   * Driver id read from persistence at construction, used by getCurrentDriverId when no user is
   * logged in.
   */
  private String driverId;


  public StateManager(ActivityManager2 activityManager, DeviceAdapter adapter, AuthenticationService authService,
      EventService eventBus, PersistenceStore persistence,
      QuestionService reporter, TaskManagerConfiguration configuration, DataManagerContract taskData) {

    this.activityManager = activityManager;
    this.authService = authService;
    this.adapter = adapter;
    this.eventBus = eventBus;
    this.persistence = persistence;
    this.reporter = reporter;
    this.delayedReport = new DelayedReport(reporter);
    this.configuration = configuration;
    this.taskData = taskData;

    // processOperation and getChildren run these rules in this order, and the first one that
    // throws a StateException stops the check.
    this.rules = new ArrayList();
    this.rules.add(new TripStateRules(this, configuration, taskData));
    this.rules.add(new LocationStateRule(this, configuration, taskData));
    this.rules.add(new TaskStateRule(this, configuration, taskData));
    this.rules.add(new MovingSpeedRule(this, adapter, eventBus, configuration));
    this.rules.add(new ActivityBusyRule(activityManager, this, configuration ));

    // Kept apart from rules so processOperation can tolerate error -11 from them; getChildren does
    // not run them.
    this.activityRules = new ArrayList();
    this.activityRules.add(new ActivityStateRule(activityManager, this));

    // Copied into a new ArrayList so the history can be appended to and trimmed.
    this.deletedEntities = new ArrayList(persistence.getEntries(DELETED_HISTORY_KEY));
    this.queue = new Vector();
    this.listeners = new HashSet();
    this.taskListeners = new ArrayList();
    this.queueWorker = new StateQueueWorker(this);

    this.driverId = (String) persistence.get(DRIVER_ID_KEY, true);

    // Registration comes last, once all fields are set. The manager then receives activity
    // callbacks, commit callbacks and events with codes 6, 0, 13 and 14.
    activityManager.addListener(this);
    taskData.addCommitListener(this);
    eventBus.addObserver(this, new int[] { 6, 0, 13, 14 });
  }

  /**
   * Every setState variant ends here. The params map travels with the operation and later decides
   * whether an activity choice applies. notify wakes one thread waiting on the queue.
   */
  private void enqueue(Entity entity, int newState, long updateTime, Map params ) {
    synchronized (queue) {

      LOG.debug("--> Adding new operation to queue state '" + newState + "' for entity : " + entity.toStringShort());
      queue.add(new PendingStateChange(this, entity, newState, params, updateTime ));

      LOG.debug("--> Notify ");
      queue.notify();
    }
  }

  /**
   * Called at the end of both success and failure notifications. It clears currentOperation and
   * wakes one thread waiting on the queue.
   */
  final void markQueueFinished() {

    synchronized(queue) {
      LOG.debug("|| Mark queue as finished");
      this.currentOperation = null;
      queue.notify();
    }
  }

  public void stopWorker() {
    synchronized(queue) {
      if(this.queueWorker != null) { this.queueWorker.stop(); }
    }
  }

  /**
   * Both states are resolved before the try, so notifyFailure can report them whatever goes wrong.
   * The checks run in order: entity still stored (-14), a logged-in user (-13), every rule, then
   * every activity rule. Any StateException thrown along the way ends in notifyFailure.
   */
  protected void processOperation(PendingStateChange op) {

    EntityState newState = op.getEntity().getEntityState(op.getStateId());
    EntityState currentState = op.getEntity().getCurrentEntityState();

    int newStateId = newState.getStateId();
    // Captured before any change; this id is what listeners later receive as the previous state.
    int currentStateId = currentState.getStateId();

    Entity entity = op.getEntity();
    Map params = op.getParams();
    LOG.info("X-- start processing entry : desired : " + newState.getName() + "  - current : " + currentState.getName() + " for entity : " + entity.toStringShort());
    try {

      // The entity is looked up again by type and id, so a change queued for an entity that has
      // since been removed fails with -14.
      if(this.taskData.findEntity(entity.getEntityType(), entity.getId()) == null) {
        throw new StateException(-14);
      }

      if(this.getLoggedInUserId() == null) {
        throw new StateException (-13);
      }

      int i;
      for( i=0; i < rules.size(); i++) {
        ((StateRule) rules.get(i)).checkEntity(entity, newStateId);
      }

      // Example: an activity rule throwing -11 with params {ACTIVITY_CHOICE=END} is swallowed and
      // processing goes on. The same error with null params fails the change.
      for( i=0; i < activityRules.size(); i++) {
        try {
          ((StateRule) activityRules.get(i)).checkEntity(entity, newStateId);
        } catch (StateException se) {
          // error -11 is tolerated when the caller supplied an activity choice
          if(se.getErrorCode() != -11 || params == null || params.get("ACTIVITY_CHOICE") == null) {
            throw se;
          }
        }
      }

      // entity types: 0 = trip, 1 = location, 2 = task
      String activityType = null;
      switch(entity.getEntityType()) {
      case Entity.TYPE_TRIP:
        activityType = "TRIP";
        break;
      case Entity.TYPE_LOCATION:
        activityType = "LOC";
        break;
      case Entity.TYPE_TASK:
        activityType = "TASK";
        break;
      }

      // Only tasks have a subtype; it is their task type.
      String subType = entity.getEntityType() == Entity.TYPE_TASK?((Task) entity).getType():null;
      // When the delayed report wants a question path for this activity type, subtype and state
      // name, the change is left to QuestionAnswerCallback and nothing is applied here.
      if(this.delayedReport.checkReport(activityType, subType, newState.getName())) {


        // Parameters come from the entity property "qp." plus the state name. For a task,
        // "qp.<state name>.<task type>" is tried when the first key is missing, so a task of type
        // T entering state S looks up qp.S, then qp.S.T.
        Property prop = PropertyQueries.findByKey("qp." + newState.getName(), entity.getProperties());


        if(prop == null && entity.getEntityType() == Entity.TYPE_TASK) {
          prop = PropertyQueries.findByKey("qp." + newState.getName() + "." + ((Task) entity).getType(), entity.getProperties());
        }
        Map parameters = null;
        if(prop != null) {
          parameters = ActionsParser.parseActions(prop.getValue());
          LOG.debug("Parsed question path properties for entity => " + parameters);
        }

        this.delayedReport.request(activityType, entity.getEntityType() == Entity.TYPE_TASK ? ((Task) entity).getType() : null, newState.getName(), entity.getId(), null, parameters, new QuestionAnswerCallback(this, entity, newStateId, params, op, currentStateId));

      }
      else {

        // On this direct path canTransition runs before the state graph check, the reverse of
        // QuestionAnswerCallback's order.
        if(this.canTransition(entity, newStateId, params)) {
          if(entity.getCurrentEntityState().isTransitionAllowed(newStateId)) {
            entity.updateState(newStateId, op.getUpdateTime());
            this.notifySuccess(entity, currentStateId, newStateId);
          }
          else {
            // Only logged; no listener is notified on this branch.
            LOG.warn("State update not possible, this should not happen : from " + entity.getStateId() + " to " + newStateId + " for " + entity.toStringShort());
            if(op == this.currentOperation) {
              this.markQueueFinished();
            }
          }
        }
        else {
          this.notifyFailure(entity, currentStateId, newStateId, new StateException(-12));
        }

        // After a change into a terminal state, if no activity is current but an activity start
        // time is recorded, the ACTUN activity is started.
        if(this.activityManager.getCurrentActivity() == null && activityManager.getActivityStartTime() != 0 && isTerminalState(entity)) {
          activityManager.startActivity("ACTUN", null);
        }
      }
    } catch (StateException se ) {
      this.notifyFailure(entity, currentStateId, newStateId, se);
    }
  }

  /**
   * Trip state 8, location state 9 and task state 9 are terminal. Any task with a non-null type
   * also counts, whatever its state.
   */
  boolean isTerminalState(Entity e) {
    if(e == null) { return false;}
    if(e.getEntityType() == Entity.TYPE_TRIP  && e.getStateId() == 8 ) {
        return true;
    }

    if(e.getEntityType() == Entity.TYPE_LOCATION  && e.getStateId() == 9 ) {
        return true;
    }

    if(e.getEntityType() == Entity.TYPE_TASK  && e.getStateId() == 9 ) {
        return true;
    }
    if(e.getEntityType() == Entity.TYPE_TASK && ((Task) e).getType() != null) {
        return true;
    }
    return false;
  }

  /**
   * Returns the next state ids of the current state that pass every rule in rules; activity rules
   * are not run. The entity is reloaded from taskData first, and an empty list comes back if it is
   * gone. Example: next states [4, 5] with a rule throwing for 5 gives [4].
   */
  @Override
  @SuppressWarnings("unchecked")
  public synchronized List getChildren(Entity entity) {

    List list = new ArrayList();

    String entityId = entity.getId();
    int entityType = entity.getEntityType();
    entity = taskData.findEntity(entityType, entityId);
    if(entity == null) {
      LOG.warn("StateManager.getAllowedStateChanges() entity is null after reloading entity with id = " + entityId + " ; and type = " + entityType);
      return list;
    }
    LOG.debug("StateManager.getAllowedStateChanges() for entity : " + entity.toStringShort());
    Iterator stateIter =  entity.getCurrentEntityState().getNextStates().iterator();

    while(stateIter.hasNext()) {
      int newState = ((Integer) stateIter.next()).intValue();

      int i = 0;
      try {
        for( i=0; i < rules.size(); i++) {
          ((StateRule) rules.get(i)).checkEntity(entity, newState);
        }

        LOG.debug(" + " + entity.getEntityState(newState).getName());
        list.add(new Integer(newState));
      }
      catch(StateException se) {
        LOG.debug("Entity state : " + newState + " not allowed due to state exception : " + se.getErrorCode());
      }
    }
    LOG.debug("~ StateManager.getAllowedStateChanges()");
    return list;
  }

  /**
   * The four setters differ only in timestamp (Clock.now() or the caller's) and optional params.
   * Each only enqueues and returns before the change is applied.
   */
  @Override
  public void setState(Entity entity, int newState) {
    this.enqueue(entity, newState, Clock.now(), null);
  }

  @Override
  public void setStateAt(Entity entity, int newState, long msecWhen) {
    this.enqueue(entity, newState, msecWhen, null);
  }

  @Override
  public void setStateWithData(Entity entity, int newState, Map params) {
    this.enqueue(entity, newState, Clock.now(), params);
  }

  @Override
  public void setStateWithDataAt(Entity entity, int newState, Map params, long msecWhen) {
    this.enqueue(entity, newState, msecWhen, params);
  }

  @Override
  public boolean canTransition(Entity entity, int newState) {
    return this.canTransitionAt(entity, newState, Clock.now());
  }

  /**
   * Applies the change at once instead of through the queue. Only the state graph is checked here.
   * canTransition is called so its activity changes happen, then the state is set at the given
   * time and notifySuccess runs, which also clears currentOperation.
   */
  @Override
  public boolean canTransitionAt(Entity entity, int newState, long when) {


    if (entity.getCurrentEntityState().isTransitionAllowed(newState) != true) {
      return false;
    }


    int previousState= entity.getStateId();
    this.canTransition(entity, newState, null);
    entity.updateState(newState, when);
    this.notifySuccess(entity, previousState, newState);
    return true;
  }

  @Override
  public void addStateListener(EntityStateListener listener) {

    // Null is ignored, and any earlier registration is removed before the add.
    if(listener == null) { return; }

    this.removeStateListener(listener);
    synchronized (this.listeners) {
      this.listeners.add(listener);
    }
  }

  @Override
  public void removeStateListener(EntityStateListener listener) {

    if(listener == null) { return; }

    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }




  /**
   * Removing first moves an already registered listener to the end of the list instead of adding
   * it twice.
   */
  @Override
  public void addReportListener(EntityReportListener reportCallback) {
    synchronized (this.listeners) {
      this.taskListeners.remove(reportCallback);
      this.taskListeners.add(reportCallback);
    }
  }

  @Override
  public void removeReportListener(EntityReportListener reportCallback) {
    synchronized (this.listeners) {
      this.taskListeners.remove(reportCallback);
    }
  }

  /**
   * Returns the first entity of the type, in taskData order, whose state id equals the argument,
   * or null.
   */
  @Override
  public Entity findEntity(int entityType, int stateId) {
    List entities = taskData.getEntitiesOfType(entityType);
    if(entities != null) {
      for(int i=0; i < entities.size(); i++) {
        Entity tmpEntity = (Entity) entities.get(i);
        if(tmpEntity.getStateId() == stateId) {
          return tmpEntity;
        }
      }
    }
    return null;
  }

  /**
   * Returns null rather than an empty list when nothing matches or the type has no entities.
   */
  @Override
  public List listEntitiesWithStateId(int entityType, int stateId) {
    List entities = taskData.getEntitiesOfType(entityType);

    if(entities != null) {
      List results = new ArrayList();

      for(int i=0; i < entities.size(); i++) {
        Entity tmpEntity = (Entity) entities.get(i);
        if(tmpEntity.getStateId() == stateId) {
          results.add(tmpEntity);
        }
      }

      if(!results.isEmpty()) {
        return results;
      }
    }

    return null;
  }

  /**
   * Matches on the state type of the current state, not on the state id.
   */
  @Override
  public Entity findEntityByState(int entityType, int stateType) {
    List entities = taskData.getEntitiesOfType(entityType);
    if(entities != null) {
      for(int i=0; i < entities.size(); i++) {
        Entity tmpEntity = (Entity) entities.get(i);
        if(tmpEntity.getCurrentEntityState().getStateType() == stateType) {
          return tmpEntity;
        }
      }
    }
    return null;
  }

  /**
   * Returns null rather than an empty list when nothing matches.
   */
  @Override
  public List listEntitiesByState(int entityType, int stateInt) {
    List entities = taskData.getEntitiesOfType(entityType);
    if(entities != null) {
      List results = new ArrayList();
      for(int i=0; i < entities.size(); i++) {
        Entity tmpEntity = (Entity) entities.get(i);
        if(tmpEntity.getCurrentEntityState().getStateType() == stateInt) {
          results.add(tmpEntity);
        }
      }

      if(!results.isEmpty()) {
        return results;
      }
    }
    return null;
  }

  /**
   * Looks only at direct children. Returns null when the container is null, has no children or
   * none match.
   */
  @Override
  public List getEntitiesInState(Entity containing, int stateId) {
    if(containing == null || containing.getChildEntities() == null) {
      return null;
    }

    List entities = new ArrayList();

    List allcontained = containing.getChildEntities();
    if(allcontained.size() > 0) {
      for(int i=0; i < allcontained.size(); i++) {
        Entity tmpEntity = (Entity) allcontained.get(i);
        if(tmpEntity.getStateId() == stateId) {
          entities.add(tmpEntity);
        }
      }
      if(!entities.isEmpty()) {
        return entities;
      }
    }
    return null;
  }

  /**
   * Filters direct children by entity type, with the same null results as getEntitiesInState.
   */
  @Override
  public List getRelatedEntities(Entity e, int entityType) {
    if(e == null || e.getChildEntities() == null) {
      return null;
    }

    List entities = new ArrayList();

    List allcontained = e.getChildEntities();
    if(allcontained.size() > 0) {
      for(int i=0; i < allcontained.size(); i++) {
        Entity tmpEntity = (Entity) allcontained.get(i);
        if(tmpEntity.getEntityType() == entityType) {
          entities.add(tmpEntity);
        }
      }
      if(!entities.isEmpty()) {
        return entities;
      }
    }

    return null;
  }

  /**
   * Each of the codes registered in the constructor makes state listeners reset.
   */
  @Override
  public void event( int code, Event event ) {

    if(code == 0 ||
        code == 6 ||
        code == 13 ||
        code == 14) {
      this.notifyListenersUpdated();
    }
  }

  /**
   * Saves all entities first, then builds the update event for the entity type. The event time is
   * the entity's end time when positive, else now, and the summary is included only while the
   * delayed report holds answers. Task events take the trip from the task's grandparent and the
   * location from its parent.
   */
  void notifySuccess(Entity entity, int previousState, int newState) {

    this.taskData.saveEntities();

    LOG.info("StateManager.sendSuccessNotification() : " + entity.getEntityState(newState).getName() + " for entity : " + entity.toStringShort());
    TaskManagerStateUpdateEvent event = null;
    if(entity.getEntityType() == Entity.TYPE_TRIP) {
      Trip trip = (Trip) entity;
      event = new TaskManagerStateUpdateEvent(adapter.getDeviceInfo().getDeviceId(),
          trip.getEndTime() > 0 ? trip.getEndTime() : Clock.now(), this.getPositioningData(),
          getCurrentDriverId(), (Trip) entity, this.delayedReport.getAnswers() != null ? this.delayedReport.buildSummary() : null
          );
    }
    else if(entity.getEntityType() == Entity.TYPE_LOCATION) {
      Location location = (Location) entity;
      event = new TaskManagerStateUpdateEvent(adapter.getDeviceInfo().getDeviceId(),
          location.getEndTime() > 0 ? location.getEndTime() : Clock.now(), this.getPositioningData(),
          getCurrentDriverId(), (Trip) location.getParentEntity(), null, location,
          this.delayedReport.getAnswers() != null ? this.delayedReport.buildSummary() : null, false
          );
    }
    else if(entity.getEntityType() == Entity.TYPE_TASK) {
      Task task = (Task) entity;
      event = new TaskManagerStateUpdateEvent(adapter.getDeviceInfo().getDeviceId(),
          task.getEndTime() > 0 ? task.getEndTime() : Clock.now(),this.getPositioningData(),
          getCurrentDriverId(), (Trip) task.getParentEntity().getParentEntity(), null,
          (Location) task.getParentEntity(),
          null, (Task) entity,
          this.delayedReport.getAnswers() != null ? this.delayedReport.buildSummary() : null, false
          );

    }

    // Report listeners get the path and answers before the report is reset and cleared. State
    // listeners run only after that.
    synchronized (this.listeners) {

      if(this.delayedReport.getPath() != null && this.delayedReport.getAnswers() != null) {
        Iterator listenerIter = this.taskListeners.iterator();
        while(listenerIter.hasNext()) {
          EntityReportListener listener = (EntityReportListener) listenerIter.next();
          listener.onReportReady(entity, newState, this.delayedReport.getPath().getQuestions(), this.delayedReport.getAnswers(), this.delayedReport.getPath());
        }
      }

      this.delayedReport.reset();
      this.delayedReport.clearDelay();

      if(this.listeners != null && this.listeners.size() > 0) {
        Iterator listenerIter = this.listeners.iterator();
        while(listenerIter.hasNext()) {
          EntityStateListener listener = (EntityStateListener) listenerIter.next();
          listener.onEntityChanged(entity, previousState, newState);
        }
      }
    }

    // Entities now in state type 7 are recorded, so isDeletable returns true for them later.
    if(entity.getCurrentEntityState().getStateType() == 7) {
      addToDeletedHistory(entity);
    }

    // Code 201 is posted after all listeners and just before the queue is released.
    eventBus.postEvent(201, event );
    this.markQueueFinished();
  }

  /**
   * Appends, then trims the oldest entries to the configured maximum. Example: with a maximum of 3
   * and three entries, a fourth is added and the first removed. The whole list is then written
   * under the deletedHistory key.
   */
  private void addToDeletedHistory(Entity entity) {

    int maxHistoryCount = this.configuration.getMaxDeletedHistoryCount();

    synchronized (this.deletedEntities) {
      this.deletedEntities.add(new DeletedEntity(entity.getId(), entity.getEntityType() ));
      LOG.debug("Added entity : " + entity.toStringShort() + " to deleted entity history");
      while(this.deletedEntities.size() > maxHistoryCount) {
        DeletedEntity ent = (DeletedEntity) this.deletedEntities.remove(0);
        LOG.debug("Removed old deleted entity from history : [" + ent.getEntityType() + "::" + ent.getId() + "]");
      }
    }
    this.persistence.putList(DELETED_HISTORY_KEY, this.deletedEntities, false);
  }

  /**
   * True only when an entity with the same type and id was recorded by addToDeletedHistory.
   */
  @Override
  public boolean isDeletable(Entity entity) {
    // check the history list
    synchronized (this.deletedEntities) {

      for(int i=0;i < this.deletedEntities.size(); i++) {
        DeletedEntity oldEntity = (DeletedEntity) this.deletedEntities.get(i);
        if(oldEntity.getEntityType() == entity.getEntityType() && oldEntity.getId().equals(entity.getId())) {
          return true;
        }
      }

    }

    return false;
  }

  private PositioningData getPositioningData() {
    // Null when the adapter has no positioning.
    return adapter.getPositioning() != null ? adapter.getPositioning().getPositioningData() : null;
  }

  /**
   * The logged-in user wins; the persisted driver id is the fallback.
   */
  private String getCurrentDriverId() {

    String driverId =  getLoggedInUserId();

    if(driverId != null) {
      return driverId;
    }

    return this.driverId;
  }

  @Override
  public DelayedReport getDelayedReport() {
    return this.delayedReport;
  }

  /**
   * Uses the first logged-in user. Null with no auth service or no users, which makes
   * processOperation fail with -13.
   */
  private String getLoggedInUserId() {

    if(this.authService != null ) {
      if(this.authService.getLoggedInUsers() != null && !this.authService.getLoggedInUsers().isEmpty()) {
        return ((User) this.authService.getLoggedInUsers().get(0)).getId();

      }
    }

    return null;
  }

  /**
   * Unlike notifySuccess, this saves nothing, posts no event and leaves the delayed report alone.
   * It only informs state listeners and releases the queue.
   */
  void notifyFailure(Entity entity, int previousState, int newState, StateException se) {
    LOG.info("StateManager.sendFailedNotification() : " + entity.getEntityState(newState).getName() + " ; errorCode = " + se.getErrorCode() + " for entity : " + entity.toStringShort());
    synchronized (this.listeners) {
      if(this.listeners != null && this.listeners.size() > 0) {
        Iterator listenerIter = this.listeners.iterator();
        while(listenerIter.hasNext()) {
          EntityStateListener listener = (EntityStateListener) listenerIter.next();
          listener.onEntityError(entity, previousState, newState, se);
        }
      }
    }
    this.markQueueFinished();
  }

  private void notifyListenersUpdated() {
    synchronized (this.listeners) {
      if(this.listeners != null && this.listeners.size() > 0) {
        Iterator listenerIter = this.listeners.iterator();
        while(listenerIter.hasNext()) {
          ((EntityStateListener) listenerIter.next()).onReset();
        }
      }
    }
  }

  /**
   * Sends onComplete to every state listener when the delayed report is delayed.
   */
  private void notifyListenersIdle() {
    synchronized (this.listeners) {
      if(this.listeners != null && this.listeners.size() > 0) {
        Iterator listenerIter = this.listeners.iterator();
        while(listenerIter.hasNext()) {
          ((EntityStateListener) listenerIter.next()).onComplete();
        }
      }
    }
  }

  @Override
  public void onCommit() {
    this.checkTaskMismatch();
  }

  /**
   * Runs after each commit. If the current activity's context names a task, the first task with
   * state type 3 must have that id. When it does not, or no task has state type 3, the activity is
   * ended by force.
   */
  private void checkTaskMismatch() {
    Activity activity = this.activityManager.getCurrentActivity();
    if(activity == null) {
      return;
    }

    Map context = this.activityManager.getActivityContext();
    if(context != null) {
      String taskId = (String) context.get(TASK_ID_KEY);
      if(taskId != null) {
        List tasks = this.listEntitiesByState(Entity.TYPE_TASK, 3);
        if(tasks != null) {
          if(!((Task) tasks.get(0)).getId().equals(taskId)) {
            this.forceEndActivity();
          }
        }
        else {
          this.forceEndActivity();
        }
      }
    }
  }

  /**
   * Performs the activity step tied to a transition. Trip 8, location 9 and task 9 call
   * stopActivity with a fail activity id and then need isActivityClear. Task 3 ends the activity,
   * 4 and 7 go through startTaskActivity, and 5 and 8 only need isActivityClear. Anything else
   * returns true. Example: task to 9 with stopActivity returning false gives false, and
   * isActivityClear is not called.
   */
  boolean canTransition(Entity entity, int newState, Map params) {
    if(entity.getEntityType() == Entity.TYPE_TRIP && newState == 8) {
      if(this.startTripFailActivity((Trip) entity) == false) {
        return false;
      }

      return this.isActivityClear();
    }
    else if(entity.getEntityType() == Entity.TYPE_LOCATION && newState == 9) {
      if(this.startLocationFailActivity((Location) entity) == false) {
        return false;
      }

      return this.isActivityClear();
    }
    else if(entity.getEntityType() == Entity.TYPE_TASK) {
      switch(newState) {
      case 3: return this.canEndActivity();
      case 4:
      case 7:
        return this.startTaskActivity((Task) entity, params);
      case 9:
        if(this.startTaskFailActivity((Task) entity) == false) {
          return false;
        }
        return this.isActivityClear();
      case 5:
      case 8:
        return this.isActivityClear();
      default:
        break;
      }
    }
    return true;
  }

  /**
   * A task without a type needs no activity. With a current activity, ACTUN leads to stopActivity
   * with the task type and ACTDR or ACTTJ to startActivity. Any other activity proceeds only with
   * an ACTIVITY_CHOICE of OVERWRITE or END. With no current activity the result is false.
   */
  private boolean startTaskActivity(Task task, Map params) {

     LOG.info("StateManager.startTaskActivity() task : " + task + " ; additional : " + params);

    if(task.getType() == null) {
      return true;
    }

    Activity current = this.activityManager.getCurrentActivity();
    if(current != null) {

      Map activityContext = new HashMap();

     // The trip id is added only when the task's location has a parent.
     if(task.getParentEntity().getParentEntity() != null) {
        activityContext.put(TRIP_ID_KEY, task.getParentEntity().getParentEntity().getId());
      }
      activityContext.put(LOCATION_ID_KEY, task.getParentEntity().getId());
      activityContext.put(TASK_ID_KEY, task.getId());

      if("ACTUN".equals(current.getActivityId())) {
        return this.activityManager.stopActivity(task.getType(), activityContext);
      }

      if("ACTDR".equals(current.getActivityId()) || "ACTTJ".equals(current.getActivityId())) {
        return this.activityManager.startActivity(task.getType(), activityContext);
      }

      if(params != null && params.get("ACTIVITY_CHOICE") != null) {
        String choice = (String) params.get("ACTIVITY_CHOICE");

        if("OVERWRITE".equals(choice)) {
          return this.activityManager.stopActivity(task.getType(), activityContext);
        }

        if("END".equals(choice)) {
          // END needs a running activity before the task's activity is started.
          if(this.activityManager.isActivityRunning() == false) {
            return false;
          }
          return this.activityManager.startActivity(task.getType(), activityContext);
        }

      }
      return false;
    }
    return false;
  }

  private boolean startTripFailActivity(Trip trip) {
    Map context = new HashMap();
    context.put(TRIP_ID_KEY, trip.getId());
    return this.activityManager.stopActivity("ACTTRIPFAIL", context );
  }

  private boolean startLocationFailActivity(Location location) {
    Map context = new HashMap();
    if(location.getParentEntity() != null) {
      context.put(TRIP_ID_KEY, location.getParentEntity().getId() );
    }
    context.put(LOCATION_ID_KEY, location.getId());
    return this.activityManager.stopActivity("ACTLOCFAIL", context);
  }

  private boolean startTaskFailActivity(Task task) {
    Map context = new HashMap();
    if(task.getParentEntity().getParentEntity() != null) {
      context.put(TRIP_ID_KEY, task.getParentEntity().getParentEntity().getId());
    }
    context.put(LOCATION_ID_KEY, task.getParentEntity().getId());
    context.put(TASK_ID_KEY, task.getId());

    return this.activityManager.stopActivity("ACTTKFAIL", context);
  }

  /**
   * With no activity context the activity counts as clear; with one, the result is
   * isActivityRunning.
   */
  private boolean isActivityClear() {
    Map currentContext = this.activityManager.getActivityContext();
    if( currentContext != null) {
      return this.activityManager.isActivityRunning();
    }
    return true;
  }

  /**
   * Monitoring is re-enabled before ACTUN is started.
   */
  private void forceEndActivity() {
    LOG.debug("Force end current activity");
    this.activityManager.setMonitoringEnabled(true);
    this.activityManager.startActivity("ACTUN", null);
  }

  /**
   * With a context present, the result is whether ending with ACTUN succeeded; with none, it is
   * true.
   */
  private boolean canEndActivity() {
    Map currentContext = this.activityManager.getActivityContext();
    if( currentContext != null ) {
      return this.activityManager.endActivity("ACTUN", null, false);
    }
    return true;
  }

  @Override
  public void onActivitySelected(String activity) {
  }

  /**
   * Starting ACTDR while a report is busy puts the report into the delayed state and sends
   * onComplete to listeners. A non-overwriting start of ACTUN restarts a delayed report. Listeners
   * are reset in every case.
   */
  @Override
  public void onActivityStarting(String activity, Map context, boolean overwrite) {

    if("ACTDR".equals(activity) && this.delayedReport.isBusy()) {
      this.delayedReport.onDelayed();

      notifyListenersIdle();
    }

    if(!overwrite && "ACTUN".equals(activity) && this.delayedReport.isDelayed()) {
      this.delayedReport.restartReport();
    }

    notifyListenersUpdated();

  }

  @Override
  public void onActivityStarted(String activity, Map context) {
  }

  /**
   * Reacts the same way as onActivityStarting when the activity being left is ACTDR.
   */
  @Override
  public void onActivityReported(String activity, String previousActivity, Map context) {
    if("ACTDR".equals(previousActivity) && this.delayedReport.isBusy()) {
      this.delayedReport.onDelayed();
      notifyListenersIdle();
    }

  }

  @Override
  public void onActivityUpdated(String activity, Map context) {
  }

  @Override
  public void onActivityStopped(String activity, Map context) {
  }

  @Override
  public void onTrafficJamChanged(boolean trafficJam) {
    this.notifyListenersUpdated();
  }

  @Override
  public void onCancelAllowedChanged(boolean cancancel) {
  }

  @Override
  public void onWarnSignalChanged(boolean hasSignal) {
  }

  /**
   * A delayed report is restarted when the activity left current is ACTUN.
   */
  @Override
  public void onActivityCleared() {
    Activity activity = this.activityManager.getCurrentActivity();
    if(activity != null && "ACTUN".equals(activity.getActivityId()) && this.delayedReport.isDelayed()) {
      this.delayedReport.restartReport();
    }
  }
}
