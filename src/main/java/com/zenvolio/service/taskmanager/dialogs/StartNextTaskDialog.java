/*
 * Confirmation dialog for starting the next task. Yes sets the loaded entity to state 4 through
 * the state manager, then defers to the base handling; no answer is not overridden here.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.os.Bundle;

import com.zenvolio.service.R;

/**
 * Dialog when starting the next task.
 */
public class StartNextTaskDialog extends EntityDialog {

    public StartNextTaskDialog () {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("title", R.string.confirm);
        bundle.putInt("message", R.string.confirmStartNextTask);
        bundle.putInt("positive", R.string.yes);
        bundle.putInt("negative", R.string.no);

        this.setArguments(bundle);
    }

    @Override
    protected void onPositiveClicked () {
        // If no entity id argument was supplied, the entity is null and setState receives null.
        this.getEntityStateManager().setState(this.getEntity(), 4);
        super.onPositiveClicked();
    }
}
