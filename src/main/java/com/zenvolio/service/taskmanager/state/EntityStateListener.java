package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.rules.StateException;

/**
 * Implement this interface in your classes to receive entity state changes
 */
public interface EntityStateListener {
    /**
     * The newState argument is the state the entity changed to.
     */
    void onEntityChanged(Entity entity, int previousState, int newState);
    /**
     * Carries the StateException that rejected the change to the given state.
     */
    void onEntityError(Entity entity, int previousState, int newState, StateException exception);
    void onReset();
    void onComplete();
}
