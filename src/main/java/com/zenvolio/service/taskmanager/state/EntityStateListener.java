package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.rules.StateException;

/**
 * Implement this interface in your classes to receive entity state changes
 */
public interface EntityStateListener {
    /**
     * The state argument is the state the entity changed to.
     */
    void onEntityChanged(Entity entity, int entityType, int state);
    /**
     * Carries the StateException that rejected the change to the given state.
     */
    void onEntityError(Entity entity, int entityType, int state, StateException exception);
    void onReset();
    void onComplete();
}
