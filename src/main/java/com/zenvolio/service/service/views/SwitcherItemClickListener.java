/*
 * Handles taps on switcher grid cells: the item is marked selected unless disabled, and is passed
 * to the controller's launcher either way, so disabled items are still handed over.
 */
package com.zenvolio.service.service.views;

import android.view.View;
import android.widget.AdapterView;

class SwitcherItemClickListener implements AdapterView.OnItemClickListener {
    final ServiceSwitcher switcher;

    SwitcherItemClickListener(ServiceSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ServiceItem serviceItem = (ServiceItem) parent.getItemAtPosition(position);

        if (!serviceItem.isDisabled()) {
            view.setSelected(true);
        }

        switcher.controller.launchServiceItem(serviceItem);
    }
}
