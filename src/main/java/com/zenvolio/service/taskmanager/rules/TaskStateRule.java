/*
 * Validates a requested task state change and throws a StateException naming the first check that
 * fails. It follows the same order as the location rule, comparing siblings within the task's
 * parent. It adds two checks: targets of type 3, 5 or 6 need a parent of type 3, and state 8 is
 * refused unless the configuration allows partially succeeded tasks. Trip and location changes
 * pass unchecked.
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
 * Validation rules for task state changes.
 */
public class TaskStateRule extends StateRule {

    private final TaskManagerConfiguration configuration;
    private final DataManagerContract dataManager;

    /**
     * Constructor.
     */
    public TaskStateRule(EntityStateManager stateManager
            , TaskManagerConfiguration configuration
            , DataManagerContract dataManager) {
        super(stateManager);
        this.configuration = configuration;
        this.dataManager = dataManager;
    }

    @Override
    protected void checkTrip(Trip trip, int state) {}
    @Override
    protected void checkLocation(Location location, int state) {}
    @Override
    protected void checkTask(Task task, int state) throws StateException {

        /* state should be different */
        if (state == task.getStateId()) {
            throw new StateException(StateException.NO_STATE_CHANGE);
        }

        // When sequencing is configured, the siblings are the parent's child list. An unknown
        // target state skips this check and is caught as STATE_DOES_NOT_EXIST_FOR_ENTITY below.
        if (configuration.isExecuteTasksInSequence()) {
            /* check if task is first among siblings */
            if (task.getEntityState(state) != null && !isAllowedAmongSiblings(task, task.getEntityState(state).getStateType(), task.getParentEntity().getChildEntities())) {
                throw new StateException(StateException.ENTITY_EXECUTION_SEQUENCE_FORCED);
            }
        }

        /* check if this state is possible as a next step from the current state */
        EntityState currentEntityState = task.getCurrentEntityState();
        EntityState newEntityState = task.getEntityState(state);
        if (newEntityState == null) {
            throw new StateException(StateException.STATE_DOES_NOT_EXIST_FOR_ENTITY);
        }

        // The transition table of the current state decides here, not just whether the target
        // state exists.
        if (!currentEntityState.isTransitionAllowed(state)) {
            throw new StateException(StateException.STATE_CHANGE_FROM_CURRENT_STATE_NOT_POSSIBLE);
        }

        /* check if there are any active tasks */
        if (newEntityState.getStateType() == 3) {
            // A target of type 3 is refused when the state manager lists tasks under 3 or 4
            // without this task; a null list skips that half of the check.
            List activeTasks = getStateManager().listEntitiesByState(Entity.TYPE_TASK, 3);
            if (activeTasks != null && !activeTasks.contains(task)) {
                throw new StateException(StateException.OTHER_SIBLING_ACTIVE);
            }

            activeTasks = getStateManager().listEntitiesByState(Entity.TYPE_TASK, 4);
            if (activeTasks != null && !activeTasks.contains(task)) {
                throw new StateException(StateException.OTHER_SIBLING_ACTIVE);
            }
        }

        /* check if parent is in active state */
        if (newEntityState.getStateType() == 1 || newEntityState.getStateType() == 2) {
            // A parent of type 0, 2, 6 or 7 blocks target types 1 and 2; a task without a parent
            // passes.
            Entity parentEntity = task.getParentEntity();
            if (parentEntity != null) {
                int parentState = parentEntity.getCurrentEntityState().getStateType();
                if (parentState == 0
                        || parentState == 2
                        || parentState == 6
                        || parentState == 7) {
                    throw new StateException(StateException.PARENT_IS_NOT_IN_CORRECT_STATE);
                }
            }
        }

        /* for states 3, 5 and 6 the parent must be in state 3 */
        if (newEntityState.getStateType() == 3 || newEntityState.getStateType() == 5
                || newEntityState.getStateType() == 6) {
            // This is stricter than the check above. For target type 3 with a parent of type 1,
            // the earlier check passes but this one throws, since only a parent of type 3 is
            // accepted.
            if (task.getParentEntity() != null) {
                if (task.getParentEntity().getCurrentEntityState().getStateType() != 3) {
                    throw new StateException(StateException.PARENT_IS_NOT_IN_CORRECT_STATE);
                }
            }
        }

        // Runs last and uses the raw requested id. When partially succeeded is disabled it reports
        // the state as not existing, and any earlier failure takes precedence.
        if (state == 8) {
            if (!configuration.isAllowPartiallySucceededState()) {
                throw new StateException(StateException.STATE_DOES_NOT_EXIST_FOR_ENTITY);
            }
        }
    }
}
