/*
 * Defines what the task manager service exposes to other services: its configuration, its entity
 * state manager, its data manager and four logic components, each reached through a getter on top
 * of the ServiceComponent contract.
 */
package com.zenvolio.service.taskmanager;

import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.logic.ActivityLogic;
import com.zenvolio.service.taskmanager.logic.AlertLogic;
import com.zenvolio.service.taskmanager.logic.SpeedLogic;
import com.zenvolio.service.taskmanager.logic.StateLogic;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

/**
 * Components exposed by the task manager service
 */
public interface TaskManagerComponents extends ServiceComponent {

    /**
     * TaskManagerService assigns every object behind these getters only in start, so they return
     * null before the service has been started.
     */
    public EntityStateManager getStateManager();

    public DataManagerContract getDataManager();

    public TaskManagerConfiguration getConfiguration();

    public ActivityLogic getActivityLogic();

    public AlertLogic getAlertLogic();

    public SpeedLogic getSpeedLogic();

    public StateLogic getStateLogic();
}
