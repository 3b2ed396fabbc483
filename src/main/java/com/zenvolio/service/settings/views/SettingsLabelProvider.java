/*
 * Supplies ItemListAdapter with each row's text by loading the MenuEntry's label resource through
 * the fragment's activity, so the fragment must be attached when rows are drawn.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.util.widget.TextFormatter;

class SettingsLabelProvider implements TextFormatter {
    final SystemSettingsFragment fragment;
    SettingsLabelProvider(SystemSettingsFragment fragment) {this.fragment = fragment;}
    @Override
    public String format(Object source) {
        return getEntryLabel((MenuEntry)source);
    }

    public String getEntryLabel(MenuEntry entry) {
        return fragment.getActivity().getResources().getString(entry.getLabelResId());
    }
}
