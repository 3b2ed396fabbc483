/*
 * Shows the activities a user can switch to as a paged grid, leaving out the one currently
 * running. Once the host activity exists, initPager registers with the activity manager, reads the
 * list from getDelayedReports and waits for the pager's first layout, when PagerLayoutListener
 * sizes the grid and attaches the adapter. While registered as a listener the fragment hides or
 * shows itself as changing activity is allowed or not, and a starting activity triggers
 * ActivityBackPressTask on the UI thread.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.List;
import java.util.Map;

public class ChangeActivityFragment extends BaseFragment implements ActivityListener {

    private ActivityManager2 activityService;
    /**
     * Package-visible so PagerLayoutListener can hand this list to the adapter.
     */
    List activities;

    private void initPager() {
        activityService = ((FWController) getActivity().getApplication()).getActivityManager();
        activityService.addListener(this);
        // Applies the current permission at once instead of waiting for a change callback.
        onCancelAllowedChanged(activityService.isChangeActivityAllowed());

        activities = activityService.getDelayedReports();

        // the current activity is not offered as a choice
        if (activityService.getCurrentActivity() != null) {
            String currentId = activityService.getCurrentActivity().getActivityId();
            for (Object activityObj : activities) {
                Activity activity = (Activity) activityObj;
                if (currentId.equals(activity.getActivityId())) {
                    // Only the first match is removed, and breaking right after the removal keeps
                    // the for-each loop from continuing over a modified list.
                    activities.remove(activity);
                    break;
                }
            }
        }

        final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
        // The pager has no size before layout, so adapter setup is deferred to the layout
        // callback.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener( this, pager ));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initPager();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activitymanager_paged_select, container, false);
    }

    @Override
    public int getSubtitleResId() {
        return Integer.MIN_VALUE + 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.changeActivityTitle;
    }

    @Override
    public void onDestroy() {
        if (activityService != null) {
            activityService.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Listening stops while paused and resumes in onResume.
        if (activityService != null) {
            activityService.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (activityService != null) {
            activityService.addListener(this);
        }
        // Rechecks the permission on resume because changes made while paused were not heard.
        setFragmentVisible(activityService.isChangeActivityAllowed());
        super.onResume();
    }

    @Override
    public void onActivityCleared() {
    }

    @Override
    public void onActivityStarting(String activityId, Map activityContext, boolean bBackPressTask) {
        // The task runs through runOnUiThread so it acts on the UI thread; this needs
        // getActivity() to be non-null.
        getActivity().runOnUiThread(new ActivityBackPressTask(this));
    }

    @Override
    public void onActivityReported(String fromActivityId, String toActivityId, Map activityContext) {
    }

    @Override
    public void onActivityStarted(String activityId, Map activityContext) {
    }

    @Override
    public void onActivityStopped(String activityId, Map activityContext) {
    }

    @Override
    public void onActivityUpdated(String activityId, Map activityContext) {
    }

    @Override
    public void onActivitySelected(String activityID) {

    }

    @Override
    public void onCancelAllowedChanged(boolean isCancelAllowed) {
        // The value here comes from isChangeActivityAllowed; false hides this fragment.
        setFragmentVisible(isCancelAllowed);
    }

    @Override
    public void onTrafficJamChanged(boolean isTrafficAllowed) {
    }

    @Override
    public void onWarnSignalChanged(boolean isWarnSignalAllowed) {
    }

    private void setFragmentVisible(boolean visible) {
        // Shows or hides this fragment in its own committed transaction; getActivity() must be
        // non-null here.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        if (visible) {
            ft.show(this);
        } else {
            ft.hide(this);
        }
        ft.commit();
    }
}
