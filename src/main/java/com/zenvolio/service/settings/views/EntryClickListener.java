/*
 * Forwards a tap on a settings list row to SystemSettingsFragment.openEntry. The cast assumes
 * every item in the adapter is a MenuEntry, as buildMenuEntries produces.
 */
package com.zenvolio.service.settings.views;

import android.view.View;
import android.widget.AdapterView;

class EntryClickListener implements AdapterView.OnItemClickListener {
    final SystemSettingsFragment fragment;
    EntryClickListener(SystemSettingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.openEntry((MenuEntry)parent.getItemAtPosition(position));
    }
}
