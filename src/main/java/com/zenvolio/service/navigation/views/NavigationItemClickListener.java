package com.zenvolio.service.navigation.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * When the user selects an option.
 * 
 */
class NavigationItemClickListener implements AdapterView.OnItemClickListener {

    final LaunchNavigationActivity activity;
    final CheckBox checkBox;

    /**
     * Construct a listener that will react to any click action on an item
     * displayed by the navigation chooser. This is dependant upon the state of
     * the given checkbox.
     * 
     * @param activity
     *            the caller.
     * @param checkBox
     *            a checkbox that will have an influence on how the click event
     *            will be handled.
     */
    NavigationItemClickListener(LaunchNavigationActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    /**
     * The choice is stored only if the launch succeeded and the box is ticked. Next time it is
     * launched directly without the chooser. The activity finishes in every case.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Items are symbolic provider names, because the list is built from the keys of
        // providerIntents.
        String provider = (String)parent.getItemAtPosition(position);
        if (activity.launchProvider(provider)) {
            if (checkBox.isChecked()) {
                SharedPreferences.Editor edit = activity.preferences.edit();
                edit.putString(LaunchNavigationActivity.PROVIDER_KEY, provider);
                edit.commit();
            }
        }
        activity.finish();
    }
}
