package com.zenvolio.service.taskmanager.operation;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.TaskManagerOperationEvent;
import com.zenvolio.service.event.types.TaskManagerOperationResultEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.attachments.OperationResult;
import com.zenvolio.service.model.taskmanager.OperationWarning;
import com.zenvolio.service.model.taskmanager.TaskManagerException;
import com.zenvolio.service.taskmanager.data.DataException;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.Iterator;
import java.util.List;

/**
 * Class responsible for the processing and synchronizing add/update operations
 * as well as delete operations.
 */
public class OperationManager implements EventObserver {
    private static final Logger LOG = LogManager.createLogger("taskmanager.operation.OperationManager");
    private EventService eventBus;
    private DataManagerContract dataManager;
    private EntityStateManager stateManager;

    public OperationManager(EventService eventBus, DataManagerContract dataManager
            , EntityStateManager stateManager) {
        this.eventBus = eventBus;
        this.dataManager = dataManager;
        this.stateManager = stateManager;
        
        // Only event 202 is subscribed. event() checks the same id and casts the event to
        // TaskManagerOperationEvent, so the two must stay in step. The observer is registered
        // before the constructor returns, so calls can arrive at once.
        eventBus.addObserver(this, new int[] {202});
    }
    
    /**
     * Entry point for operation.
     */
    @Override
    public void event(int eventId, Event event) {
        /* only handle taskmanager operation events */
        if (eventId == 202) {
            final Operation operation = ((TaskManagerOperationEvent) event).getOperation();
            // Any other operation type, null included, is dropped silently and no result event is
            // posted for it.
            if("upd".equals(operation.getType())) {
                processUpdate(operation);
            }
            else if("del".equals(operation.getType())) {
                processDelete(operation);               
            }
        }
    }
    
    /**
     * Every change is run twice. The first pass runs in a transaction that is always rolled back,
     * so any DataException surfaces before anything is kept. The second pass repeats the same
     * steps, commits and posts the result. Because the method is synchronized, only one update or
     * delete runs at a time on this manager.
     */
    private synchronized void processUpdate(Operation operation) {
        OperationResultContainer operationResultContainer = new OperationResultContainer(operation);
        LOG.debug("Update mode = " + operation.getUpdateMode());
        // Both passes must keep the same order, trips before locations. Otherwise the first pass
        // no longer tests what the second one does. Warnings from the first pass are discarded
        // when the container is replaced, so only second-pass warnings reach the caller.
        try {
            /* begin a transaction */
            dataManager.beginTransaction(false, true);
            
            /* execute the operations in this operation */
            
            /* update the list of trips */
            updateEntities(null, operation.getTrips(), operationResultContainer);
            
            /* update the list of locations */
            updateEntities(null, operation.getLocations(), operationResultContainer);
            
            /* cleanup attachments */
            dataManager.cleanupAttachments();
            
            /* rollback the transaction */
            dataManager.rollbackTransaction();
            
            /* clear operation result container warnings */
            operationResultContainer = new OperationResultContainer(operation);
                
            /* begin a transaction */
            dataManager.beginTransaction(false, false);
            
            /* execute the operations in this operation */
            
            /* update the list of trips */
            updateEntities(null, operation.getTrips(), operationResultContainer);
            
            /* update the list of locations */
            updateEntities(null, operation.getLocations(), operationResultContainer);
    
            /* commit the transaction */
            dataManager.commitTransaction();
            
            /* notify the caller that the operation was successful */
            notifyOperationOK(operation.getId(), operationResultContainer.getWarnings());
        }
        catch(DataException dataException) {
            // Only DataException is handled here. Any other exception leaves this method without a
            // rollback or a result event.
            try {
                /* rollback the transaction */
                dataManager.rollbackTransaction();
            }
            catch(DataException de) {
                // A failing rollback is only logged, so the failure result below is still posted.
                // Its warnings come from whichever pass failed.
                LOG.error("DataException caught : errorCode = " + de.getErrorCode(), de);
            }
            
            /* notify the caller that the operation failed */
            notifyOperationFailure(operation.getId(), dataException, operationResultContainer.getWarnings());
        }
    }
    
    /**
     * This uses the same two-pass scheme as processUpdate: trips, then locations, then the single
     * task if one is set. The steps run first in a rolled-back transaction and then for real.
     */
    private synchronized void processDelete(Operation operation) {
        OperationResultContainer operationResultContainer = new OperationResultContainer(operation);
        try {
            /* begin a transaction */
            dataManager.beginTransaction(false, true);
            
            /* execute the operations in this operation */
            
            /* delete the list of trips */
            deleteEntities(operation.getTrips(), operationResultContainer);
            
            /* delete the list of locations */
            deleteEntities(operation.getLocations(), operationResultContainer);
            
            /* delete task */
            if(operation.getTask() != null) {
                deleteEntity(operation.getTask(), operationResultContainer);
            }
            
            /* cleanup attachments */
            dataManager.cleanupAttachments();
            
            /* rollback the transaction */
            dataManager.rollbackTransaction();
            
            /* clear operation result container warnings */
            operationResultContainer = new OperationResultContainer(operation);
            
            /* begin a transaction */
            dataManager.beginTransaction(false, false);
            
            /* execute the operations in this operation */
            
            /* delete the list of trips */
            deleteEntities(operation.getTrips(), operationResultContainer);
            
            /* delete the list of locations */
            deleteEntities(operation.getLocations(), operationResultContainer);
            
            /* delete task */
            if(operation.getTask() != null) {
                deleteEntity(operation.getTask(), operationResultContainer);
            }
    
            /* commit the transaction */
            dataManager.commitTransaction();
            
            /* notify the caller that the operation was successful */
            notifyOperationOK(operation.getId(), operationResultContainer.getWarnings());
        }
        catch(DataException dataException) {
            try {
                /* rollback the transaction */
                dataManager.rollbackTransaction();
            }
            catch(DataException de) {
                LOG.error("DataException caught", de);
            }
            
            /* notify the caller that the operation failed */
            notifyOperationFailure(operation.getId(), dataException, operationResultContainer.getWarnings());
        }        
    }
    
    /**
     * Forwards unchanged to notifyOperationNOK, which decides the reported exception from the
     * DataException's error code.
     */
    private void notifyOperationFailure(String operationId, DataException de, List warnings) {
        /* determine exception */      
        notifyOperationNOK(operationId, de, warnings);
    }
    
    /**
     * Writes each entity under parentEntity. It recurses into the children of reference entities,
     * and into the children of entities rejected with code 1 when ignoreActive is set. entities
     * must not be null, since size() is read before any check. One error that is not turned into a
     * warning aborts the whole call, and the caller rolls back.
     */
    private void updateEntities(Entity parentEntity, List entities
            , OperationResultContainer operationResultContainer) throws DataException {
        /* iterate over child entities */
        Operation operation = operationResultContainer.getOperation();
        for(int i = 0; i < entities.size(); i++) {
            /* get the task from the list */
            Entity entity = (Entity) entities.get(i);
            
            LOG.debug("updateEntities() entity = " + entity);
            
            /* check task state */
            if(stateManager.isDeletable(entity)) {
                /* check if we should ignore the error */
                if(!operation.isIgnoreActive()) {
                    /* entity id indicates the entity that failed the operation */
                    throw new DataException(8, entity.getId());
                }
                else {
                    /* add a warning */
                    operationResultContainer.addWarning(
                            OperationWarning.createIgnoredUpdateWarningForEndedState(entity));
                }
            }
            else {
                // Update modes null, "replace" and "replaceAll" replace the stored entity, and
                // "update" calls updateEntity. Any other mode writes nothing for this entity and
                // raises nothing. A reference entity is never written itself; only its children
                // are, with the reference as their parent.
                try {
                    /* check if we need to update the entities */
                    if(!entity.isRef()) {                    
                        /* check update mode */
                        if(operation.getUpdateMode() == null || 
                                "replace".equals(operation.getUpdateMode()) ||
                                "replaceAll".equals(operation.getUpdateMode())) {
                            /* build up - this will replace if tasks already exist */
                            dataManager.replaceEntity(parentEntity, entity);
                        }
                        else if("update".equals(operation.getUpdateMode())) {
                            dataManager.updateEntity(parentEntity, entity);
                        }
                    }
                    else {
                        /* check for child tasks */
                        if(entity.getChildEntities() != null) {
                            /* set updates on child tasks */
                            updateEntities(entity, entity.getChildEntities(), operationResultContainer);
                        }
                    }
                }
                catch(DataException de) {
                    /* check the error code for the entity state */
                    if(de.getErrorCode() == 1) {
                        /* check the update mode */
                        if(operation.isIgnoreActive()) {
                            /* add a warning to the warnings list */
                            operationResultContainer.addWarning(
                                    OperationWarning.createIgnoredUpdateWarningForActiveState(entity));
                            
                            /* build up change set */
                            if(!entity.isRef()) {
                                // With code 1 and ignoreActive, the entity itself is left as
                                // stored. In the replace modes its stored children are removed
                                // first, then the children from the operation are written under
                                // it. For a reference entity the error can only come from the
                                // recursion into its children, so nothing more is done.
                                LOG.debug("updating entities of active parent entity");
                                
                                /* check update mode */
                                if(operation.getUpdateMode() == null || 
                                        "replace".equals(operation.getUpdateMode()) ||
                                        "replaceAll".equals(operation.getUpdateMode())) {
                                    /* if the parent task is not available, remove all sub tasks 
                                     * and add them new from the operation. This is the default and
                                     * can be overriden using update modes */ 
                                    dataManager.removeChildEntities(entity, true, false);
                                }
                                
                                /* update child tasks */
                                if(entity.getChildEntities() != null) {
                                    /* set updates on child tasks */
                                    updateEntities(entity, entity.getChildEntities(), operationResultContainer);
                                }
                            }
                        }
                        else {
                            /* if not ignoring this error,
                             * rethrow and exception
                             */
                            throw de;
                        }                       
                    }
                    else if(de.getErrorCode() == 2) {
                        /* check if we should ignore the error */
                        if(operation.isIgnoreActive()) {
                            /* add a warning */
                            operationResultContainer.addWarning(
                                    OperationWarning.createIgnoredUpdateWarningForEndedState(entity));
                        }
                        else {
                            /* if not ignoring this error,
                             * rethrow an exception 
                             * - all is rollbacked anyway
                             */
                            throw de;
                        }   
                    }
                    else {
                        // Codes other than 1 and 2 are never turned into warnings here, whatever
                        // ignoreActive says.
                        throw de;
                    }
                }
            }
        }
        
        /* add some extra cleanup operations, if applicable */
        if("replaceAll".equals(operation.getUpdateMode())) {
            // This runs after the loop at every recursion level. Only a list whose first element
            // has the top entity type passes, so in effect it acts on top-level lists. An empty
            // list skips the cleanup entirely.
            if(entities != null && !entities.isEmpty() 
                    && ((Entity) entities.get(0)).getEntityType() 
                    == dataManager.getTopEntityType()) {
                /* cleanup entities that are not part of the new list */
                dataManager.removeEntitiesExcept(entities, operation.isIgnoreActive(), false);
            }
        }
    }

    private void deleteEntities(List entities
            , OperationResultContainer operationResultContainer) throws DataException {
        /* iterate over child entities */
        operationResultContainer.getOperation();
        // An entry of entity type 0 with code "*" calls clearPending instead of being deleted. The
        // remaining entries are still processed in order, so entries after it are deleted as
        // usual.
        for(Iterator iterator = entities.iterator(); iterator.hasNext();) {
            /* get the task from the list */
            Entity entity = (Entity) iterator.next();
            
            /* delete task or clear pending, depending on the code */
            if (entity.getEntityType() == Entity.TYPE_TRIP && "*".equals(entity.getCode())) {
                /* code '*' clears all pending entities */
                dataManager.clearPending();
            }
            else {
                deleteEntity(entity, operationResultContainer);
            }
        }
    }

    /**
     * The first flag is true when either ignoreActive or forceDelete is set; the second is
     * forceDelete alone. Codes 1 and 3 become warnings only with ignoreActive. Codes 2 and 4
     * always become warnings. Warnings for codes 3 and 4 name the parent when there is one. Any
     * other code aborts the operation.
     */
    private void deleteEntity(Entity entity, OperationResultContainer operationResultContainer) throws DataException {
        Operation operation = operationResultContainer.getOperation();
        try {
            /* delete task */
            dataManager.removeEntityWithOptions(entity, operation.isIgnoreActive() || operation.isForceDelete()
                    , operation.isForceDelete());
        }
        catch(DataException de) {
            /* check error code */
            if(de.getErrorCode() == 1) {
                /* check update mode */
                if(operation.isIgnoreActive()) {
                    /* add a warning */
                    operationResultContainer.addWarning(
                            OperationWarning.createIgnoredDeletedWarningForActiveState(entity));
                }
                else {
                    /* rethrow the exception */
                    throw de;
                }
            }
            else if (de.getErrorCode() == 3) {
                /* check update mode */
                if(operation.isIgnoreActive()) {
                    /* add a warning */
                    operationResultContainer.addWarning(
                            OperationWarning.createIgnoredDeletedWarningForActiveState(
                                    entity.getParentEntity() != null 
                                            ? entity.getParentEntity() : entity));
                }
                else {
                    /* rethrow the exception */
                    throw de;
                }                
            }
            else if(de.getErrorCode() == 2) { 
                /* add a warning */
                operationResultContainer.addWarning(
                        OperationWarning.createIgnoredDeletedWarningForEndedState(entity));
            }
            else if (de.getErrorCode() == 4) {
                /* add a warning */
                operationResultContainer.addWarning(
                        OperationWarning.createIgnoredDeletedWarningForEndedState(
                                entity.getParentEntity() != null 
                                        ? entity.getParentEntity() : entity));
            }
            else {
                /* rethrow the exception */
                throw de;                
            }
        }
    }
    
    /**
     * This is called inside the try, before the commit. Event 200 is posted only when the
     * operation has an id; without one the result is only logged.
     */
    private void notifyOperationOK(String operationId, List warnings) {
        LOG.info("Sending operation result for operationId: " + operationId);
        LOG.debug("notifyOperationOK() warnings = " + warnings);
        
        if(operationId != null) {
            eventBus.postEvent(200 
                    , new TaskManagerOperationResultEvent(OperationResult.getOK(operationId, warnings)));
        }
    }
    
    /**
     * A TaskManagerException is passed on together with the warnings. Any other throwable is
     * mapped to a TaskManagerException, and in that branch no warnings are sent.
     */
    private void notifyOperationNOK(String operationId, Throwable t, List warnings) {
        LOG.error("Error while processing taskmanager update event", t);
        
        /* only notify if we have an operation id */
        if(operationId == null) { return; }
        
        /* check if taskmanager exception */
        if(t instanceof TaskManagerException) {
            eventBus.postEvent(200
                    , new TaskManagerOperationResultEvent(
                            OperationResult.getNOK(operationId, (TaskManagerException) t, warnings)));
        }
        else {
            TaskManagerException taskManagerException = null;
            
            if(t instanceof DataException) {
                /* check data exception type */
                DataException dataException = (DataException) t;
                
                // Codes 1, 2, 3, 4 and 8 all become an invalid-state exception. Codes without a
                // case fall through to the device error below, for example code 6, which is
                // reported with the exception's message.
                switch(dataException.getErrorCode()) {
                    case 5:
                        taskManagerException = TaskManagerException.getNotFoundException(dataException.getMessage());
                        break;
                        
                    case 4:
                    case 3:
                    case 1:
                    case 2:
                    case 8:
                        taskManagerException = TaskManagerException.getInvalidStateException(dataException.getMessage());
                        break;
                        
                    case 7:
                        taskManagerException = TaskManagerException.getUnkownTaskTypeCodeException();
                        break;

                    case 9:
                        taskManagerException = TaskManagerException.getParentNotFoundException(dataException.getMessage());
                        break;                        
                }
            }
            
            /* default is deviceerror */
            if(taskManagerException == null) {
                taskManagerException = TaskManagerException.getDeviceErrorException(t.getMessage());
            }

            /* send error result */
            eventBus.postEvent(200
                    , new TaskManagerOperationResultEvent(
                            OperationResult.getNOK(operationId, taskManagerException, null)));            
        }
    }
}
