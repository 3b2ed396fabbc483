/*
 * Warning dialog with a single neutral OK button that closes itself once the warned-about
 * condition goes away. After the base class has loaded the entity, onActivityCreated registers
 * this dialog as a listener with the activity manager, the entity state manager and the data
 * manager, and onDestroy removes it from all three. It dismisses itself when the activity manager
 * reports the "ACTUN" activity starting, when any trip entity changes to state 4 or 6, or when a
 * commit leaves the repository with no entities. Every other callback does nothing.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.List;
import java.util.Map;

/**
 * Dialog for the warning when a trip becomes inactive.
 */
public class InactiveTripWarningDialog extends EntityDialog implements ActivityListener, CommitListener, EntityStateListener {

    /**
     * Only a neutral button id is stored, so the dialog offers a single acknowledgement and no yes
     * or no choice.
     */
    public InactiveTripWarningDialog () {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("title", R.string.warning);
        bundle.putInt("message", R.string.warningInactiveTrip);
        bundle.putInt("neutral", R.string.ok);

        this.setArguments(bundle);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        // super runs first so the entity lookup is finished before any listener callback can reach
        // this dialog.
        super.onActivityCreated(savedInstanceState);

        FWController controller = FWController.getInstance();

        // Each registration made here has a matching removal in onDestroy. Without it, the
        // managers would keep calling a destroyed dialog.
        controller.getActivityManager().addListener(this);

        EntityStateManager stateManager = this.getEntityStateManager();
        stateManager.addStateListener(this);

        DataManagerContract dataManager = this.getEntityRepository();
        dataManager.addCommitListener(this);
    }

    @Override
    public void onDestroy () {
        // Listeners are removed before super.onDestroy, mirroring the three registrations in
        // onActivityCreated.
        FWController.getInstance().getActivityManager().removeListener(this);
        this.getEntityStateManager().removeStateListener(this);
        this.getEntityRepository().removeCommitListener(this);
        super.onDestroy();
    }

    @Override
    public void onReset () {
        // ignore
    }

    @Override
    public void onActivityStarting (String activity,  Map params, boolean cancelAllowed) {
        // Putting the constant first means a null activity name simply does not match instead of
        // throwing.
        if ("ACTUN".equals(activity)) {
            this.dismissDialog();
        }
    }

    @Override
    public void onActivityCleared () {
        // ignore
    }

    @Override
    public void onEntityError(Entity entity, int oldState, int newState, StateException error) {
        // ignore
    }

    @Override
    public void onEntityChanged (Entity entity, int oldState, int newState) {
        // Any trip entity counts, not only this dialog's own. For example, another trip moving to
        // state 4 also dismisses the warning.
        if (entity.getEntityType() == Entity.TYPE_TRIP
                && (newState == 4 || newState == 6)) {
            this.dismissDialog();
        }
    }

    @Override
    public void onCommit () {
        // Runs after every commit. A null list and an empty list are both taken to mean that
        // nothing is left to warn about.
        List entities = this.getEntityRepository().getEntities();
        if (entities == null || entities.isEmpty()) {
            this.dismissDialog();
        }
    }

    @Override
    public void onWarnSignalChanged (boolean warnSignal) {
        // ignore
    }

    @Override
    public void onTrafficJamChanged (boolean trafficJam) {
        // ignore
    }

    @Override
    public void onActivitySelected (String activity) {
        // ignore
    }

    @Override
    public void onActivityReported (String activity, String error, Map params) {
        // ignore
    }

    @Override
    public void onActivityStarted (String activity, Map params) {
        // ignore
    }

    @Override
    public void onActivityUpdated (String activity, Map params) {
        // ignore
    }

    @Override
    public void onActivityStopped (String activity, Map params) {
        // ignore
    }

    @Override
    public void onCancelAllowedChanged (boolean cancelAllowed) {
        // ignore
    }

    @Override
    public void onComplete () {
        // ignore
    }
}
