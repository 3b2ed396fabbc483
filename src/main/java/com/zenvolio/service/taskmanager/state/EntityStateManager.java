package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;

import java.util.List;
import java.util.Map;

/**
 * Entity types and states are plain ints; the rules code queries type 0 with states 3 and 4.
 */
public interface EntityStateManager {

    /**
     *
     * @param entityType - type as defined in this library
     * @param stateId - state id of the entity to be retrieved
     */
    public Entity findEntity(int entityType, int stateId);

    /**
     * Retrieve all children
     *
     * @param entity - the entity to return the children for
     */
    public List getChildren(Entity entity);

    public DelayedReport getDelayedReport();
    public Entity findEntityByState(int entityType, int stateType);
    public List getEntitiesInState(Entity containing, int stateId);
    /**
     * Callers treat a null result as "no entities", which is not the same as an empty list.
     */
    public List listEntitiesByState(int entityType, int state);
    public List getRelatedEntities(Entity e, int entityType);
    public List listEntitiesWithStateId(int entityType, int stateId);

    public void addReportListener(EntityReportListener listener);
    public void addStateListener(EntityStateListener listener);
    public void removeReportListener(EntityReportListener listener);
    public void removeStateListener(EntityStateListener listener);

    /**
     * These query methods only report whether an action is possible; the setState methods perform
     * it.
     */
    public boolean isDeletable(Entity entityToDelete);
    public boolean canTransition(Entity entityToTransition, int newState);
    public boolean canTransitionAt(Entity entityToTransition, int newState, long atTime);

    /*
    * This method will set the target entity state to any of the states defined in the Entry object.
     */
    public void setState(Entity entityToTransition, int state);
    /**
     * The "At" variants take an explicit time in place of an implicit one.
     */
    public void setStateAt(Entity entityToTransition, int state, long setTime);
    /**
     * The data map is passed along with the transition.
     */
    public void setStateWithData(Entity entityToTransition, int state, Map data);
    public void setStateWithDataAt(Entity entityToTransition, int state, Map data, long setTime);
}
