package com.zenvolio.service.messaging.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.views.SoftKeyboardCallback;

/**
 * Hosts the messaging container and adds a {@link MessagingMainFragment} to it.
 */
public class MessagingFragment extends BaseFragment implements SoftKeyboardCallback {

    public MessagingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messaging, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.messagingServiceName);

        // Only added on first creation. After recreation the fragment manager restores
        // MessagingMainFragment itself, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment fragment = new MessagingMainFragment();
            transaction.add(R.id.messaging_container, fragment, MessagingMainFragment.class.getName());
            transaction.commit();
        }

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Removes any open detail fragment first. It then returns true only when the back stack
     * is not empty.
     */
    @Override
    public boolean stepBack() {
        FragmentManager fm = getFragmentManager();
        Fragment detail = fm.findFragmentByTag(MessageDetailFragment.class.getName());
        if (detail != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(detail);
            transaction.commit();
        }
        return canStepBack();
    }

    @Override
    public boolean canStepBack() {
        // Uses a non-empty fragment back stack as the can-step-back signal.
        return (getFragmentManager().getBackStackEntryCount() != 0);
    }

    @Override
    public void showKeyboard() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public int getTitleResId() {
        return R.string.messagingServiceName;
    }

    @Override
    public void onResume() {
        // The keyboard callback is registered only between onResume and onPause.
        addInputFilter(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        removeInputFilter(this);
        super.onPause();
    }

    @Override
    public int getSubtitleResId() {
        // The lowest possible order value, one below MessageDetailFragment.
        return Integer.MIN_VALUE;
    }

}
