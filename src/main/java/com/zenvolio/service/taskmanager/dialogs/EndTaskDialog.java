/*
 * Confirmation dialog for ending a task. Yes opens ChooseEndStateActivity for the entity. No sets
 * the entity straight to state 7 through the state manager and, if the SHOW_SERVICE_KEY argument
 * was true, launches the "taskmanager" service item. The flag is read from the arguments in
 * onActivityCreated, so the caller must put it in the bundle before the dialog is shown. No
 * message resource is set here, unlike the other confirmation dialogs.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.taskmanager.views.ChooseEndStateActivity;

/**
 * Dialog for task.
 */
public class EndTaskDialog extends EntityDialog {

    /**
     * EndTripDialog uses the same key value, so a bundle holding this flag drives both dialogs the
     * same way.
     */
    public static String SHOW_SERVICE_KEY = "FTMOR";

    /**
     * Stays false when the argument is absent, because Bundle.getBoolean returns false for a
     * missing key.
     */
    private boolean showService = false;

    public EndTaskDialog () {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("title", R.string.confirm);
        bundle.putInt("positive", R.string.yes);
        bundle.putInt("negative", R.string.no);

        this.setArguments(bundle);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The flag is read before super, which then loads the entity from the same bundle.
            this.showService = bundle.getBoolean(EndTaskDialog.SHOW_SERVICE_KEY);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onPositiveClicked () {

        Intent intent = new Intent(this.getActivity().getApplication(), ChooseEndStateActivity.class);
        intent.putExtra("entity", this.getEntity());
        startActivity(intent);

        super.onPositiveClicked();
    }

    @Override
    protected void onNegativeClicked () {
        // The state is set before any service launch, so the task is already in state 7 when the
        // task manager view opens.
        this.getEntityStateManager().setState(this.getEntity(), 7);

        if (this.showService) {
            // show the task manager
            FWController controller = FWController.getInstance();
            // If no service item is found, nothing is launched, but the base negative handling
            // still runs.
            ServiceItem serviceItem = controller.findServiceItem("taskmanager", true);
            if (serviceItem != null) {
                controller.launchServiceItem(serviceItem, true);
            }
        }

        super.onNegativeClicked();
    }
}
