package com.zenvolio.service.taskmanager.rules;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.EntityState;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.List;

/**
 * This class defines the rules to apply when a trip state change occurs.
 * - will throw an exception if a state change is not allowed
 */
public class TripStateRules extends StateRule {

    private final TaskManagerConfiguration configuration;
    private final DataManagerContract dataAccess;

    public TripStateRules(EntityStateManager stateMachine, TaskManagerConfiguration configuration, DataManagerContract dataAccess) {
        super(stateMachine);

        this.configuration = configuration;
        this.dataAccess = dataAccess;
    }



    /*********************************************************************************
     * PRE-VALIDATE ENTITY STATE TRANSITIONS
     *********************************************************************************/

    /**
     * Validate all state changes to a trip
     */
    @Override
    protected void checkTrip(Trip validatedTrip, int newStateId) throws StateException {
        // Sanity check, make sure the trip is not already in this state (prevent re-entrancy)
        if (newStateId == validatedTrip.getStateId())
            throw new StateException(-2);

        // When trips are executed in sequence, the new state must be allowed among the trip's siblings
        if (configuration.isExecuteTripsInSequence())
        {
            // Sibling sequencing is only enforced when the top entity type is 0; with any other
            // top type it is skipped even if trips run in sequence.
            if (this.dataAccess.getTopEntityType() == Entity.TYPE_TRIP) {
                if(validatedTrip.getEntityState(newStateId) != null && !isAllowedAmongSiblings(validatedTrip, validatedTrip.getEntityState(newStateId).getStateType(), dataAccess.getEntitiesOfType(validatedTrip.getEntityType())))
                    throw new StateException(-17);
            }
        }

        // The trip must have a current state, because canTransitionTo is called on it without a
        // null check.
        EntityState currentState = validatedTrip.getCurrentEntityState();
        EntityState newState = validatedTrip.getEntityState(newStateId);

        // Is the new state defined for this entity?
        if (newState == null)
            throw new StateException(-1);

        // State transition allowed?
        if (!currentState.isTransitionAllowed(newStateId))
            throw new StateException(-3);

        // Entities of type 0 in state 3 or 4 block this transition unless this trip is one of them
        if (newState.getStateType() == 3) {
            // Only a null list lets this check pass without the trip in it. An empty list still
            // throws -7, because it cannot contain this trip.
            List<Trip> activeTrips = getStateManager().listEntitiesByState(Entity.TYPE_TRIP, 3);
            if(activeTrips != null && !activeTrips.contains(validatedTrip)){
                throw new StateException(-7);
            }

            // Both lists are checked independently, so a non-null list for state 3 and a non-null
            // list for state 4 must each contain this trip.
            List<Trip> activePausedTrips = getStateManager().listEntitiesByState(Entity.TYPE_TRIP, 4);
            if(activePausedTrips != null && !activePausedTrips.contains(validatedTrip)){
                throw new StateException(-7);
            }
        }

        // A trip without child locations (null list) skips all child checks below.
        List<Location> childLocations = validatedTrip.getChildEntities();

        // Every child location must be in state 1, 2 or 3
        if (newStateId == 3 && childLocations != null) {
            // This check uses the raw state id 3, while the next two use the state type of the new
            // state.
            for (int i = 0; i < childLocations.size(); i++) {
                int stateId = childLocations.get(i).getStateId();
                if (stateId != 1 && stateId != 2 && stateId != 3) {
                    throw new StateException(-10);
                }
            }
        }

        if (newState.getStateType() == 7 && childLocations != null) {
            // Every child location must be in a state of type 6
            for (int i = 0; i < childLocations.size(); i++) {
                EntityState childState = childLocations.get(i).getCurrentEntityState();
                int state = childState.getStateType();
                if (state != 6) {
                    throw new StateException(-10);
                }
            }
        }
        // Unlike the check above, this one compares the children on getStateType(); any child in
        // state type 5, 6 or 7 rejects the change.
        if (newState.getStateType() == 8 && childLocations != null) {
            // No child location may be in a state of state type 5, 6 or 7
            for (int i = 0; i < childLocations.size(); i++) {
                EntityState childState = childLocations.get(i).getCurrentEntityState();
                int state = childState.getStateType();
                if (state == 5 || state == 6 || state == 7) {
                    throw new StateException(-10);
                }
            }
        }
    }

    /**
     *
     * @param validatedLocation - the location whose state should be changed
     * @param newState - the new state of the location
     */
    @Override
    protected void checkLocation(Location validatedLocation, int newState) throws StateException {
        // Check location sequences
        switch (newState) {
            // Only location states 3 to 9 depend on the parent; all other states are accepted
            // here.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // If there is no valid parent entity (e.g. a trip), ignore
                if (validatedLocation.getParentEntity() == null) {
                    // A location without a parent passes, so orphan locations can move freely.
                    break;
                }

                // The parent entity must be in a state of type 3
                if (validatedLocation.getParentEntity().getCurrentEntityState().getStateType() != 3) {
                    throw new StateException(-5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * No rules are applied to task state changes
     */
    @Override
    protected void checkTask(Task validatedTask, int newTaskState) {

    }

}
