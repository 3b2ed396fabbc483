package com.zenvolio.service.camera.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;

/**
 * Main camera fragment. Will show the overview camera fragment by default.
 */

public class CameraMain extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Only add the overview on first creation; on restore the FragmentManager already holds the fragments.
            showFragment(new CameraOverview());
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds rather than replaces, into camera_service_container of the fragment manager this
     * fragment is attached to. The commit is applied later, not during this call.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.camera_service_container, fragment);
        ft.commit();
    }

}
