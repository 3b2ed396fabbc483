/*
 * Confirmation dialog for starting a new trip. Yes moves the loaded entity to state 4 through the
 * state manager and then runs the base handling. Every dismissal, whichever button caused it,
 * turns sound alerts back on through the task manager's alert logic.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;

/**
 * Dialog when starting a new trip.
 */
public class StartNewTripDialog extends EntityDialog {

    public StartNewTripDialog () {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("title", R.string.confirm);
        bundle.putInt("message", R.string.confirmStartNewTrip);
        bundle.putInt("positive", R.string.yes);
        bundle.putInt("negative", R.string.no);

        this.setArguments(bundle);
    }

    @Override
    protected void onPositiveClicked () {
        // The state is set before super, so the trip is in state 4 by the time the base button
        // handling runs. The entity is null if no id argument was given.
        this.getEntityStateManager().setState(this.getEntity(), 4);
        super.onPositiveClicked();
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        // Debug output to standard output.
        System.out.println("StartNewTripDialog.onDismiss()");
        // Unmuting is done in onDismiss rather than in a button handler, so it happens on each
        // dismissal, including after a no answer.
        FWController.getInstance().getTaskManager().getAlertLogic().setSoundAlertsMuted(false);
        super.onDismiss(dialog);
    }
}
