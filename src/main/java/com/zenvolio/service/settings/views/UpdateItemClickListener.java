package com.zenvolio.service.settings.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the tapped entry to performUpdate. The cast holds because the list's items are the
 * CategoryEntry objects that buildUpdateItems creates.
 */
class UpdateItemClickListener implements AdapterView.OnItemClickListener {
    final SoftwareUpdateFragment fragment;

    UpdateItemClickListener(SoftwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        CategoryEntry selected = (CategoryEntry) parent.getItemAtPosition(pos);
        fragment.performUpdate(selected);
    }

}
