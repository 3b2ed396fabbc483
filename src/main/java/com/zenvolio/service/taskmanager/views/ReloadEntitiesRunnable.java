package com.zenvolio.service.taskmanager.views;

import android.app.Activity;

import com.zenvolio.service.R;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.dialog.DialogLauncher;

/**
 * This runnable is responsible to show a popup when data was removed and, in 1-pane mode,
 * to clear the service actions on the UI thread.
 */
class ReloadEntitiesRunnable implements Runnable {
    final TaskManagerView owner;
    ReloadEntitiesRunnable(TaskManagerView view) {
        owner = view;
    }

    @Override
    public void run() {
        try {
            if (owner.configuration.isShowDeletePopupWhenViewingEntity()){
                // This runs on its own thread, so the 2-second sleep does not block the UI. An
                // interrupt ends the run, skipping both the popup and the action clearing.
                Thread.sleep (2000);

                DialogLauncher.showDialog(R.string.warning, R.string.warningDataRemoved, R.string.ok);
            }

            // Clearing the actions is posted to the UI thread, and only for a
            // ServiceFragmentLauncher activity.
            if (!owner.twoPane){
                Activity activity = owner.getActivity();
                if (activity != null && activity instanceof ServiceFragmentLauncher){
                    activity.runOnUiThread(new ShowServiceLauncherRunnable(this));
                }
            }

        } catch (InterruptedException e) {}
    }
}
