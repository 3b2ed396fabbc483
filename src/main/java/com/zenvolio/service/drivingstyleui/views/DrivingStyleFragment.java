/*
 * Container screen for the driving-style views. It inflates the layout holding
 * drivingstyle_container, sets the action bar title, and on first creation only adds a
 * SummaryFragment there, tagged with its class name. When a saved state exists, the fragment
 * manager restores the child fragments itself, so adding again would stack a second summary
 * screen.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;
import com.zenvolio.service.util.service.BaseFragment;

public class DrivingStyleFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.drivingstyle_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // getActionBar may return null, for example when the activity's theme has no action bar.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.drivingStyleServiceName);
        }

        if (savedInstanceState == null) {
            FragmentManager fragments = getFragmentManager();
            FragmentTransaction trasaction = fragments.beginTransaction();
            trasaction.add(R.id.drivingstyle_container, new SummaryFragment(), SummaryFragment.class.getName());
            trasaction.commit();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getTitleResId()
    {
        return com.zenvolio.service.R.string.drivingStyleServiceName;
    }

    @Override
    public int getSubtitleResId()
    {
        return Integer.MIN_VALUE;
    }
}
