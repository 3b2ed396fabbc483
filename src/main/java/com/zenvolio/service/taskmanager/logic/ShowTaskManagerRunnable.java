/*
 * Brings the task manager service forward off the caller's thread. It casts the application
 * context of the ActivityLogic to FWController, looks up the "taskmanager" service item and
 * launches it only when that item is found.
 */
package com.zenvolio.service.taskmanager.logic;

import com.zenvolio.service.FWController;
import com.zenvolio.service.service.views.ServiceItem;

class ShowTaskManagerRunnable implements Runnable {
    final ActivityLogic activityLogic;

    ShowTaskManagerRunnable(ActivityLogic activityLogic) {
        this.activityLogic = activityLogic;
    }

    @Override
    public void run() {

        FWController controller = ((FWController) activityLogic.context.getApplicationContext());

        ServiceItem taskManagerSvi = controller.findServiceItem("taskmanager", true);
        if (taskManagerSvi != null) {    // Only activate if it is available
            ActivityLogic.LOG.debug("Request to show task management service");
            controller.launchServiceItem(taskManagerSvi, true);
        }

    }
}
