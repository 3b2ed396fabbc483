/*
 * Confirmation dialog for ending a trip whose parent entity is a Location. Both buttons first run
 * the same guard and return early, without calling super, when three things hold: the location is
 * in state 6, state 7 is among the values getChildren returns for it, and the state manager says
 * the location cannot move to 7. Past the guard, yes opens ChooseEndStateActivity. No sets the
 * trip to state 7 and, if the SHOW_SERVICE_KEY flag is set, launches the "taskmanager" service
 * item.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.service.views.ServiceItem;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.taskmanager.views.ChooseEndStateActivity;

public class EndTripDialog extends EntityDialog {

    /**
     * Same key value as EndTaskDialog.SHOW_SERVICE_KEY; it is read into showService in
     * onActivityCreated.
     */
    public static String SHOW_SERVICE_KEY = "FTMOR";

    private boolean showService = false;

    public EndTripDialog () {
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
            // Bundle.getBoolean yields false when the key is missing, so by default no service is
            // launched.
            this.showService = bundle.getBoolean(EndTripDialog.SHOW_SERVICE_KEY);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onPositiveClicked () {

        // The cast requires the trip's parent to be a Location; any other type throws
        // ClassCastException. A null entity or a null parent fails with NullPointerException.
        Location location = (Location)this.getEntity().getParentEntity();
        EntityStateManager stateManager = this.getEntityStateManager();

        // Example: the location is in state 6, getChildren returns a collection holding 7, and
        // canTransition(location, 7) is false. The method returns, no activity starts, and
        // super.onPositiveClicked is never reached.
        if (location.getStateId() == 6
                && stateManager.getChildren(location).contains(7)
                && !stateManager.canTransition(location, 7)) {
            // we can't end the task here.
            return ;
        }

        // Only reached when the guard lets the location move on, or when the location is not in
        // the blocking situation at all.
        Intent intent = new Intent(this.getActivity().getApplication(), ChooseEndStateActivity.class);
        intent.putExtra("entity", this.getEntity());
        startActivity(intent);

        super.onPositiveClicked();
    }

    @Override
    protected void onNegativeClicked () {

        Location location = (Location)this.getEntity().getParentEntity();

        EntityStateManager stateManager = this.getEntityStateManager();

        // The guard repeats the positive path, so a no answer is also refused while the location
        // cannot move to state 7.
        if (location.getStateId() == 6
                && stateManager.getChildren(location).contains(7)
                && !stateManager.canTransition(location, 7)) {
            // we can't end the task here.
            return ;
        }

        // The new state is set on the trip itself, not on its parent location.
        stateManager.setState(this.getEntity(), 7);

        if (this.showService) {
            // show the task manager
            FWController controller = FWController.getInstance();
            ServiceItem serviceItem = controller.findServiceItem("taskmanager", true);
            if (serviceItem != null) {
                // Writes to standard output in addition to launching the service.
                System.out.println("Request to show task management service");
                controller.launchServiceItem(serviceItem, true);
            }
        }

        super.onNegativeClicked();
    }
}
