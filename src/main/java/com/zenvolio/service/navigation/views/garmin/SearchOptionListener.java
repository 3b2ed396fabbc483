/*
 * Forwards clicks on the search row to the dialog's onSearchClicked, passing the clicked view
 * along unchanged.
 */
package com.zenvolio.service.navigation.views.garmin;

import android.view.View;

class SearchOptionListener implements View.OnClickListener {
    final GarminNavigationOptionsDialog dialog;

    SearchOptionListener(GarminNavigationOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onSearchClicked(v);
    }
}
