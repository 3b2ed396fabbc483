/*
 * Forwards clicks on the map row to the dialog's onMapClicked, passing the clicked view along
 * unchanged.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.view.View;

class MapOptionListener implements View.OnClickListener {
    final GarminNavigationOptionsDialog dialog;

    MapOptionListener(GarminNavigationOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onMapClicked(v);
    }
}
