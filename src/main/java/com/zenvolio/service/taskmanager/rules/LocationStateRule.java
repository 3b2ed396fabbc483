/*
 * Validates a requested location state change and throws a StateException whose code names the
 * first check that fails. The checks run in a fixed order: a real change, sequence order when
 * configured, a known target state, an allowed transition from the current state, no other active
 * location, a parent in a suitable state, and finally child states for targets 3, 9 and 8. Task
 * and trip changes are not checked here.
 */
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
 * Validation rules for location state changes.
 */
public class LocationStateRule extends StateRule {

    private final TaskManagerConfiguration configuration;
    private final DataManagerContract dataManager;

    /**
     * Constructor.
     */
    public LocationStateRule(EntityStateManager stateManager
            , TaskManagerConfiguration configuration
            , DataManagerContract dataManager) {
        super(stateManager);
        this.configuration = configuration;
        this.dataManager = dataManager;
    }

    @Override
    protected void checkTask(Task task, int state) {}
    @Override
    protected void checkTrip(Trip trip, int state) {}

    /**
     * Check for location state changes.
     */
    @Override
    protected void checkLocation(Location location, int state) throws StateException {

        /* state should be different */
        if (state == location.getStateId()) {
            throw new StateException(StateException.NO_STATE_CHANGE);
        }

        // Sequence order is enforced only when configured. When locations are the top entity type,
        // the siblings compared are every location from the data manager; otherwise they are the
        // children of the location's parent.
        if (configuration.isExecuteLocationsInSequence()) {
            if(dataManager.getTopEntityType() == Entity.TYPE_LOCATION) {
                /* check if location is first among siblings */
                if(location.getEntityState(state) != null && !isAllowedAmongSiblings(location, location.getEntityState(state).getStateType(), dataManager
                		.getEntitiesOfType(location.getEntityType()))) {
                    throw new StateException(StateException.ENTITY_EXECUTION_SEQUENCE_FORCED);
                }
            }
            else {
                if (location.getEntityState(state) != null && !isAllowedAmongSiblings(location, location.getEntityState(state).getStateType(), location.getParentEntity().getChildEntities())) {
                    throw new StateException(StateException.ENTITY_EXECUTION_SEQUENCE_FORCED);
                }
            }
        }

        /* check if this state is possible as a next step from the current state */
        EntityState currentEntityState = location.getCurrentEntityState();
        // This lookup comes after the sequence check, so an unknown target state that skipped that
        // check is reported here.
        EntityState newEntityState = location.getEntityState(state);
        if (newEntityState == null) {
            throw new StateException(StateException.STATE_DOES_NOT_EXIST_FOR_ENTITY);
        }

        // The transition is judged from the current state, so a known target state can still be
        // unreachable from where the location is now.
        if (!currentEntityState.isTransitionAllowed(state)) {
            throw new StateException(StateException.STATE_CHANGE_FROM_CURRENT_STATE_NOT_POSSIBLE);
        }

        /* check if there are any active locations */
        if (newEntityState.getStateType() == 3) {
            // A target of type 3 is refused when the state manager lists locations under 3 or 4
            // and this location is not among them; a null list skips that half of the check.
            List activeLocations = getStateManager().listEntitiesByState(Entity.TYPE_LOCATION, 3);
            if (activeLocations != null && !activeLocations.contains(location)) {
                throw new StateException(StateException.OTHER_SIBLING_ACTIVE);
            }

            activeLocations = getStateManager().listEntitiesByState(Entity.TYPE_LOCATION, 4);
            if (activeLocations != null && !activeLocations.contains(location)) {
                throw new StateException(StateException.OTHER_SIBLING_ACTIVE);
            }
        }

        /* check if parent is in active state */
        if (newEntityState.getStateType() == 1 || newEntityState.getStateType() == 2) {
            // Only target types 1 and 2 look at the parent: a parent of type 0, 2, 6 or 7 blocks
            // them, and a location without a parent passes.
            Entity parentEntity = location.getParentEntity();
            if (parentEntity != null) {
                int parentStateId = parentEntity.getCurrentEntityState().getStateType();
                if (parentStateId == 0
                        || parentStateId == 2
                        || parentStateId == 6
                        || parentStateId == 7) {
                    throw new StateException(StateException.PARENT_IS_NOT_IN_CORRECT_STATE);
                }
            }
        }

        /* check child states */
        List childEntities = location.getChildEntities();
        // This compares the raw requested id, not the state type, and treats every child as a
        // Task. For example, children in states 1 and 6 get past the first child, stop at the
        // second and throw.
        if (state == 3 && childEntities != null) {
            /* all child tasks must be in state 1, 2 or 3 */
            for (int i = 0; i < childEntities.size(); i++) {
                switch (((Task) childEntities.get(i)).getStateId()) {
                    case 1:
                    case 2:
                    case 3:
                        break;
                    default:
                        throw new StateException(StateException.CHILDREN_DO_NOT_ALLOW_STATECHANGE);
                }
            }
        }

        /* check for state 9 */
        if (newEntityState.getStateId() == 9 && childEntities != null) {
            for (int i = 0; i < childEntities.size(); i++) {
                // Target state 9 is refused while any child is currently in state 4, 5, 6 or 7; an
                // empty or null child list allows it.
                switch (((Task) childEntities.get(i)).getCurrentEntityState().getStateId()) {
                    case 4:
                    case 6:
                    case 7:
                    case 5:
                        throw new StateException(StateException.CHILDREN_DO_NOT_ALLOW_STATECHANGE);
                    default:
                        break;
                }
            }
        }

        /* check for state 8 */
        if (newEntityState.getStateId() == 8 && childEntities != null) {
            for (int i = 0; i < childEntities.size(); i++) {
                // Target state 8 needs every child to be of type 6, so a single child of any other
                // type blocks it.
                if (((Entity) childEntities.get(i)).getCurrentEntityState().getStateType() != 6) {
                    throw new StateException(StateException.CHILDREN_DO_NOT_ALLOW_STATECHANGE);
                }
            }
        }

    }

}
