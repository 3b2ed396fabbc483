/*
 * Builds a dialog with two clickable rows, search and map, whose listeners call back into
 * onSearchClicked and onMapClicked. Each callback asks NavigationProvider to open its page. If the
 * truck profile is rejected, it opens the truck profile settings instead. Either way it dismisses
 * the dialog. The map row's label is chosen once, when the dialog is created, from whether
 * navigation is active at that moment.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.fleet.api.NavigationProvider;
import com.garmin.android.fleet.api.PageIdentifier;
import com.garmin.android.fleet.api.TruckProfileNotAcceptedException;
import com.zenvolio.service.R;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.dialog.AlertDialogFragment;

public class GarminNavigationOptionsDialog extends AlertDialogFragment{
    private final static Logger LOGGER = LogManager.createLogger("navigation.views.garmin.GarminNavigationOptionsDialog");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The null root is passed because the view is handed to the builder rather than attached
        // to a parent, so no parent layout params apply.
        View dialogView = inflater.inflate(R.layout.garmin_navigation_options, null);

        builder.setTitle(R.string.navigationChoiceTitle);
        builder.setView(dialogView);

        LinearLayout searchLayout = (LinearLayout)dialogView.findViewById(R.id.garminSearch);
        TextView searchTxt = (TextView)dialogView.findViewById(R.id.garminSearchTxt);
        searchTxt.setText(dialogView.getResources().getText(R.string.navigationChoiceWhereTo));
        searchLayout.setOnClickListener(new SearchOptionListener(this));

        LinearLayout mapLayout = (LinearLayout)dialogView.findViewById(R.id.garminMap);
        TextView mapTxt = (TextView)dialogView.findViewById(R.id.garminMapTxt);
        try {
            // isNavigating is a remote call that can throw RemoteException; while a route is
            // active the row reads as show route, otherwise as show map.
            if (NavigationProvider.getInstance().isNavigating()) {
                mapTxt.setText(dialogView.getResources().getText(R.string.navigationChoiceShowRoute));
            } else {
                mapTxt.setText(dialogView.getResources().getText(R.string.navigationChoiceShowMap));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a failed query the row falls back to the plain map label, the same text as when
            // not navigating.
            mapTxt.setText(dialogView.getResources().getText(R.string.navigationChoiceShowMap));
        }
        mapLayout.setOnClickListener(new MapOptionListener(this));

        return builder.create();
    }

    public void onSearchClicked(View view) {
        try {
            // Any failure other than a rejected truck profile is only logged, and the dialog still
            // closes below.
            NavigationProvider.getInstance().showPage(PageIdentifier.PAGE_NAV_WHERE_TO);
        } catch (TruckProfileNotAcceptedException e) {
            showTruckProfileSettings();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // Runs after both success and a handled failure, so the dialog never stays open after a
        // choice.
        dismiss();
    }

    public void onMapClicked(View view) {
        try {
            // Same flow as onSearchClicked, but targets the map page.
            NavigationProvider.getInstance().showPage(PageIdentifier.PAGE_NAV_MAP);
        } catch (TruckProfileNotAcceptedException e) {
            showTruckProfileSettings();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        dismiss();
    }

    /**
     * Sends the settings action with the sub-settings category and extras that select the
     * TRUCK_PROFILE sub menu, without related display settings, started from this fragment.
     */
    private void showTruckProfileSettings() {
        // Open Truck Profile Sub Menu
        Intent i = new Intent("com.garmin.action.SETTINGS");
        i.addCategory("com.garmin.intent.category.SUB_SETTINGS");
        i.putExtra("subMenu", "TRUCK_PROFILE");
        i.putExtra("displayRelated", false);
        startActivity(i);
    }
}
