package com.zenvolio.service.taskmanager.rules;

import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

/**
 * New tasks have to adhere to the taskmanager or externally started activity start rules.
 */
public class ActivityBusyRule extends StateRule {
    private ActivityManager2 activityManager;
	    private TaskManagerConfiguration configuration;
    
    
    /**
     * Constructor.
     * 
     * @param activityManager        the activity manager instance.
     * @param stateManager           the state manager instance.
     * @param configuration          the taskmanager configuration.
     */
    public ActivityBusyRule(ActivityManager2 activityManager
            , EntityStateManager stateManager, TaskManagerConfiguration configuration) {
        super(stateManager);
        this.activityManager = activityManager;
		        this.configuration = configuration;
    }

    /**
     * Only allow trip state changes if no activity is busy and no driving activity is in progress.
     */
    @Override
    protected void checkTrip(Trip trip, int stateId) throws StateException {

        /* check if this is a delayed report for this trip */
        if (getStateManager().getDelayedReport().isDelayed() && trip.getId().equals(getStateManager().getDelayedReport().getFourthKey())) {
            // A pending delayed report for this very trip blocks every target state, before any
            // activity check. trip.getId() must not be null.
            throw new StateException(StateException.REPORT_DELAYED);
        }

        /* check only states 3, 4, 6, 7 and 8 */
        if (stateId == 3 || stateId == 4 || stateId == 6
        		|| stateId == 7 || stateId == 8) {
			
			/* state change is not allowed while an activity is in progress,
			 * unless configured otherwise
			 */
            if (!configuration.isAllowTripStateUpdatesWhileActivityBusy() 
			        		&& isActivityInProgress()) {
                /* other activity is busy, throw an exception */
                throw new StateException(StateException.EXTERNAL_ACTIVITY_BUSY);
            }
						
			/* driving activity check */
			if(hasDrivingActivity()) {
				// The order matters. When the busy check runs, a driving activity also counts as
				// in progress and is reported as EXTERNAL_ACTIVITY_BUSY. DRIVING_ACTIVITY_BUSY
				// only surfaces when the configuration allows trip updates while an activity is
				// busy.
				throw new StateException(StateException.DRIVING_ACTIVITY_BUSY);
			}				
        }
    }

    @Override
    protected void checkLocation(Location location, int stateId) throws StateException {
        
        /* check if this is a delayed report for this location */
        if (getStateManager().getDelayedReport().isDelayed() && location.getId().equals(getStateManager().getDelayedReport().getFourthKey())) {
            throw new StateException(StateException.REPORT_DELAYED);
        }

        /* check only states 5 and 7 */
        if (stateId == 5 || stateId == 7) {
            /* get the current activity */
            Activity activity = activityManager.getCurrentActivity();
            // Driving activities are exempt here, so a location can reach states 5 and 7 while
            // driving. Driving only blocks states 3, 8 and 9, checked below.
            if (activity != null && !"ACTUN".equals(activity.getActivityId()) 
                    && !hasDrivingActivity()) {
                /* other activity is busy, throw an exception */
                throw new StateException(StateException.EXTERNAL_ACTIVITY_BUSY);
            }
        }
        
        /* check if driving activity */
        if((stateId == 3 || stateId == 8 
                || stateId == 9) && hasDrivingActivity()) {
            throw new StateException(StateException.DRIVING_ACTIVITY_BUSY);
        }

    }

    @Override
    protected void checkTask(Task task, int stateId) throws StateException {
        /* check if this is a delayed report for this task */
        if (getStateManager().getDelayedReport().isDelayed() && task.getId().equals(getStateManager().getDelayedReport().getFourthKey())) {
            throw new StateException(StateException.REPORT_DELAYED);
        }

        /* check only states 4 and 7 */
        if (stateId == 4 || stateId == 7) {
            /* get the current activity */
            Activity activity = activityManager.getCurrentActivity();
            // Unlike the location check, driving is not exempt here. For task states 4 and 7 a
            // driving activity yields EXTERNAL_ACTIVITY_BUSY first, so DRIVING_ACTIVITY_BUSY is
            // only seen for states 3, 5, 8 and 9.
            if (activity != null && !"ACTUN".equals(activity.getActivityId())) {
                /* other activity is busy, throw an exception */
                throw new StateException(StateException.EXTERNAL_ACTIVITY_BUSY);
            }
        }
        
        /* check driving activity */
        switch(stateId) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                /* check if busy driving */
                if(hasDrivingActivity()) {
                    throw new StateException(StateException.DRIVING_ACTIVITY_BUSY);
                }
                break;                
        }

    }
    
    /**
     * True only for activity ids "ACTDR" and "ACTTJ". Each call asks the activity manager afresh.
     */
    private boolean hasDrivingActivity() {
        Activity activity = activityManager.getCurrentActivity();

        return activity != null && ("ACTDR".equals(activity.getActivityId()) 
                || "ACTTJ".equals(activity.getActivityId()));
    }
    
    /**
     * Any current activity except "ACTUN" counts as in progress, driving ones included.
     */
    private boolean isActivityInProgress() {
        Activity activity = activityManager.getCurrentActivity();
		return activity != null && !"ACTUN".equals(activity.getActivityId());
	}

}
