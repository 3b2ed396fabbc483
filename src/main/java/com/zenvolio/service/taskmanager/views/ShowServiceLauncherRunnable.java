/*
 * Clears the service action manager of the activity hosting the reloader's view, when that
 * activity has a manager.
 */
package com.zenvolio.service.taskmanager.views;

import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;

class ShowServiceLauncherRunnable implements Runnable {
    final ReloadEntitiesRunnable reloader;
    ShowServiceLauncherRunnable(ReloadEntitiesRunnable reloader) {
        this.reloader = reloader;
    }
    @Override
    public void run() {
        // The cast relies on the reloader posting this only after checking the activity is a
        // ServiceFragmentLauncher.
        ServiceActionManager actionManager = ((ServiceFragmentLauncher)reloader.owner.getActivity()).getServiceActionManager();
        if (actionManager != null) {
            actionManager.clear();
        }
    }
}
