/*
 * Runs a delayed deletion step on a java.util.Timer. When it fires, it moves a trip to state 10 or
 * a location to state 11, the same targets StateLogic uses for immediate deletion. Other entity
 * types are left untouched.
 */
package com.zenvolio.service.taskmanager.logic;

import com.zenvolio.service.model.taskmanager.Entity;

import java.util.TimerTask;

class EntityDeletionTask extends TimerTask {

    final StateLogic stateLogic;

    private final Entity entity;

    public EntityDeletionTask(StateLogic stateLogic, Entity entity) {
        this.stateLogic = stateLogic;
        this.entity = entity;
    }

    @Override
    public void run() {
        // trip
        if (entity.getEntityType() == Entity.TYPE_TRIP) {
            stateLogic.stateManager.setState(entity, 10);
        // location
        } else if (entity.getEntityType() == Entity.TYPE_LOCATION) {
            stateLogic.stateManager.setState(entity, 11);
        }
    }
}
