/*
 * Hosts the settings screen: it inflates a container layout and places a GeneralSettingsFragment
 * in it, tagged with that class's name.
 */
package com.zenvolio.service.settings.views;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;
import com.zenvolio.service.util.service.BaseFragment;

/**
 * The main SettingsFragment is a wrapper for the GeneralSettingsFragment.
 *
 */
public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The child is added only on a fresh start. After a restore the fragment manager brings
        // the saved child back itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.settings_container, new GeneralSettingsFragment(), GeneralSettingsFragment.class.getName());
            transaction.commit();
        }
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public int getTitleResId() {
        return R.string.configurationServiceName;
    }

    @Override
    public int getSubtitleResId() {
        // This wrapper shows no subtitle.
        return TITLE_EMPTY;
    }
}
