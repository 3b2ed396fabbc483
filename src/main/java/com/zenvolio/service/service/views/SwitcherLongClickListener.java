/*
 * A long press on the header logo looks up the diagnostics item and launches it if found;
 * returning true consumes the press so no ordinary click follows.
 */
package com.zenvolio.service.service.views;

import android.view.View;

class SwitcherLongClickListener implements View.OnLongClickListener {
    final ServiceSwitcher switcher;

    SwitcherLongClickListener(ServiceSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public boolean onLongClick(View v) {
        ServiceItem serviceItem = switcher.controller.findServiceItem(ServiceItem.DIAGNOSTICS, true);
        if (serviceItem != null) {
            switcher.controller.launchServiceItem(serviceItem, true);
        }
        return true;
    }
}
