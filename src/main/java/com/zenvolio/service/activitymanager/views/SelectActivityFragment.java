/*
 * Shows the manager's delayed reports as a grid of buttons and reacts to ActivityManager2 events
 * as a listener. initList fetches the manager and registers the fragment. It builds the click
 * listener, applies the current change-allowed state and drops the current activity from the list.
 * It then installs the adapter. Registration is removed in onPause and onDestroy and restored in
 * onResume. The fragment hides whenever changing the activity is not allowed, and it presses back
 * as soon as an activity starts.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectActivityFragment extends BaseFragment implements ActivityListener {

   /**
    * Package-visible so SelectClickListener can call stopActivity; it stays null until initList
    * runs.
    */
   ActivityManager2 activityManager;
   SelectClickListener clickListener;

   private void initList() {
      activityManager = ((FWController) getActivity().getApplication()).getActivityManager();
      activityManager.addListener(this);
      clickListener = new SelectClickListener(this);
      
      // Applies the current state right away, so the fragment starts hidden if changing the
      // activity is not allowed.
      onCancelAllowedChanged(activityManager.isChangeActivityAllowed());
      
      List delayedReports = activityManager.getDelayedReports();
      if (activityManager.getCurrentActivity() != null) {
         String currentActivityId = activityManager.getCurrentActivity().getActivityId();
         // Removes at most one entry whose id matches the current activity. The break right after
         // remove stops iteration, so the iterator is never advanced over a list changed outside
         // it.
         Iterator iter = delayedReports.iterator();
         while (iter.hasNext()) {
            Activity a = (Activity) iter.next();
            if (currentActivityId.equals(a.getActivityId())) {
               delayedReports.remove(a);
               break;
            }
         }
      }
      // Searches the whole Android activity's view hierarchy for the grid, not just this
      // fragment's own view.
      GridView gridLayout = (GridView) getActivity().findViewById(R.id.selectActivityLayout);
      gridLayout.setAdapter(new SelectActivityAdapter(this, delayedReports));
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      initList();
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.activitymanager_select, container, false);
   }

   @Override
   public void onPause() {
      // Guards against a pause before initList has assigned the manager.
      if (activityManager != null) {
         activityManager.removeListener(this);
      }
      super.onPause();
   }

   @Override
   public void onResume() {
      if (activityManager != null) {
         activityManager.addListener(this);
      }
      // Resyncs visibility on every resume, because changes made while paused were not delivered
      // to this fragment.
      setShown(activityManager.isChangeActivityAllowed());
      super.onResume();
   }

   @Override
   public void onDestroy() {
      if (activityManager != null) {
         activityManager.removeListener(this);
      }
      super.onDestroy();
   }

   @Override
   public void onActivityStarting(String activityId, Map extra, boolean canCancel) {
      // Posted through runOnUiThread, so the back press runs on the UI thread whichever thread
      // delivers the callback.
      getActivity().runOnUiThread(new SelectBackPressTask(this));
   }

   @Override
   public void onActivityStarted(String activityId, Map extra) {
   }
   
   @Override
   public void onCancelAllowedChanged(boolean cancelAllowed) {
      setShown(cancelAllowed);
   }
   
   /**
    * Shows or hides this fragment in one committed transaction on the host activity's fragment
    * manager.
    */
   private void setShown(boolean shown) {
      FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
      if (shown) {
         ft.show(this);
      }
      else {
         ft.hide(this);
      }
      ft.commit();
   }
   
   @Override
   public void onActivityStopped(String activityId, Map extra) {

   }

   @Override
   public void onActivityCleared() {

   }

   @Override
   public void onActivityUpdated(String activityId, Map extra) {

   }
   
   @Override
   public void onActivitySelected(String activityId) {
   }
   
   @Override
   public void onWarnSignalChanged(boolean warnSignal) {
   }
   
   @Override
   public void onTrafficJamChanged(boolean trafficJam) {
   }
   
   @Override
   public void onActivityReported(String activityId, String reportId, Map extra) {
   }

   @Override
   public int getTitleResId() {
      return TITLE_KEEP;
   }
   
   @Override
   public int getSubtitleResId() {
      return R.string.changeActivityTitle;
   }
}
