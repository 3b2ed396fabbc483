/*
 * Base class for the task manager dialogs. onActivityCreated reads an entity id string and an
 * integer entity type from the arguments, looks the entity up in the data manager, and keeps it
 * for subclasses through getEntity. The repository and the state manager are fetched from the
 * FWController singleton on every call rather than stored.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

/**
 * The base entity dialog which adds some default logic.
 */
public class EntityDialog extends AlertDialogFragment {

    /**
     * The id is stored as a String and the type as an int. If the id is missing, no lookup happens
     * and the entity stays null.
     */
    public static final String ARG_ENTITY_ID = "entityId";
    public static final String ARG_ENTITY_TYPE = "entityType";

    /**
     * Set only in onActivityCreated, so it is null before then and whenever no id argument was
     * supplied.
     */
    private Entity entity;

    public Entity getEntity () {
        return this.entity;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            String givenEntityId = bundle.getString(EntityDialog.ARG_ENTITY_ID);
            if (givenEntityId != null) {
                // If the type key is absent, getInt returns 0, so the lookup then runs with type
                // 0.
                this.entity = this.getEntityRepository().findEntity(
                        bundle.getInt(EntityDialog.ARG_ENTITY_TYPE),
                        givenEntityId);
            }
        }

        // The entity is looked up before super, so it is already set when the base fragment
        // continues its own setup.
        super.onActivityCreated(savedInstanceState);
    }

    public DataManagerContract getEntityRepository () {
        return FWController.getInstance().getTaskManager().getDataManager();
    }

    public EntityStateManager getEntityStateManager () {
        return FWController.getInstance().getTaskManager().getStateManager();
    }

}
