package com.zenvolio.service.taskmanager.rules;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for state rules.
 */
public abstract class StateRule {
    private final EntityStateManager stateManager;

    public StateRule(EntityStateManager stateManager) {
        this.stateManager = stateManager;
    }

    public EntityStateManager getStateManager() {
        return stateManager;
    }

    /**
     * Dispatches the check to the rule test for the entity's type.
     */
    public void checkEntity(Entity entity, int stateId) throws StateException {
        // Trip is tested first, then Location, then Task; an entity of any other type passes
        // unchecked.
        if (entity instanceof Trip) {
            checkTrip((Trip) entity, stateId);
        } else if (entity instanceof Location) {
            checkLocation((Location) entity, stateId);
        } else if (entity instanceof Task) {
            checkTask((Task) entity, stateId);
        }
    }
    
    /**
     * Special check if some state is allowed among brother tasks of the specified state.
     * Returns true when the state is permitted.
     *  
     * @param entity    the entity.
     * @param state     the entity state.
     * @param siblings  list of sibling entities.
     * 
     * @return 
     *      <code>true</code> when the state is permitted among brother tasks of the specified state, 
     *      <code>false</code> if not. 
     */
    protected boolean isAllowedAmongSiblings(Entity entity, int state, List siblings) {
        // Returns true at once when the entity's current state type is 3 or 4, the target type is
        // 1, 2 or 7, or there are no siblings. Otherwise only the first sibling whose current type
        // is 0, 1, 3, 4 or 5 may proceed. The entity is compared with that sibling using equals. A
        // null entity is always refused.
        if (entity == null) {
            return false;
        }

        /* no sibling check for these current and target states */
        int currentState = entity.getCurrentEntityState().getStateType();
        if (currentState == 3 || currentState == 4
                || state == 1 || state == 2 || state == 7
                || siblings == null || siblings.isEmpty()) {
            return true;
        }

        /* for all other cases, only the first sibling in state 0, 1, 3, 4 or 5 is allowed */
        for (Iterator iterator = siblings.iterator(); iterator.hasNext();) {
            /* get the state */
            Entity sibling = (Entity) iterator.next();
            // Example: siblings [A type 6, B type 0, C type 0] with C going to type 3. B is found
            // first, so C is refused.
            int siblingState = sibling.getCurrentEntityState().getStateType();
            if (siblingState == 0
                    || siblingState == 1
                    || siblingState == 3
                    || siblingState == 4
                    || siblingState == 5) {
                /* found active task */
                return entity.equals(sibling);
            }

        }
        // No sibling in a qualifying state also means refusal, even when the entity is in the
        // list.
        return false;
    }

    protected abstract void checkTask(Task task, int stateId) throws StateException;
    protected abstract void checkLocation(Location location, int stateId) throws StateException;
    protected abstract void checkTrip(Trip trip, int stateId) throws StateException;
}
