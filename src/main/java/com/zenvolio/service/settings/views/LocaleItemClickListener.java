/*
 * Applies the tapped locale through the fragment, then leaves the language screen by triggering
 * the activity's back action. The cast holds because the adapter's items are Locale objects.
 */
package com.zenvolio.service.settings.views;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * Locale click listener.
 *
 */
class LocaleItemClickListener implements AdapterView.OnItemClickListener {
    final LanguageSettingsFragment fragment;

    LocaleItemClickListener(LanguageSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Locale selected = (Locale) parent.getItemAtPosition(pos);
            fragment.applyLocale(selected);
            fragment.getActivity().onBackPressed();
    }

}
