package com.zenvolio.service.taskmanager.rules;

import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

/**
 * New tasks have to adhere to the taskmanager or externally started activity start rules.
 */
public class ActivityStateRule extends StateRule {
    private ActivityManager2 activityManager;
    
    
    /**
     * Constructor.
     * 
     * @param activityManager    the activity manager instance.
     * @param stateManager       the state manager instance.
     */
    public ActivityStateRule(ActivityManager2 activityManager
            , EntityStateManager stateManager) {
        super(stateManager);
        this.activityManager = activityManager;
    }

    /**
     * Rule test for tasks.
     */
    @Override
    protected void checkTask(Task task, int stateId) throws StateException {
        /* check only states 4 and 7 */
        if ((stateId == 4 || stateId == 7) && task.getType() != null) {
            /* get the current activity */
            Activity activity = activityManager.getCurrentActivity();
            // Only target states 4 and 7 of tasks with a non-null type are checked. Any current
            // activity other than "ACTUN" blocks them, and no current activity lets them pass.
            // Locations and trips are never rejected by this rule.
            if (activity != null && !"ACTUN".equals(activity.getActivityId())) {
                /* other activity is busy, throw an exception */
                throw new StateException(StateException.EXTERNAL_ACTIVITY_BUSY);
            }
        }
    }

    /**
     * Rule test for locations.
     */
    @Override
    protected void checkLocation(Location location, int stateId) {}

    /**
     * Rule test for trips.
     */
    @Override
    protected void checkTrip(Trip trip, int stateId) {}

}
