/*
 * Fragment showing a grid of activity buttons with a column count given at construction. Call
 * setActivities before onActivityCreated, because initGrid hands the list to the adapter only
 * once. initGrid also fills the package-visible manager and click listener fields that
 * GridClickListener and PagedActivityAdapter read.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityManager2;

public class ActivityGridFragment extends Fragment {

   /**
    * Package-visible so GridClickListener can call stopActivity through this fragment.
    */
   ActivityManager2 activityManager;
   GridClickListener clickListener;
   private java.util.List activities;
   /**
    * Stays 0 when the no-argument constructor is used.
    */
   private int columns;

   public ActivityGridFragment() {

   }

   public ActivityGridFragment(int columns) {
      this.columns = columns;
   }

   public void setActivities(java.util.List activities) {
      this.activities = activities;
   }

   /**
    * Must run after onCreateView, because it looks up the grid through getView. The manager is
    * assigned before the adapter exists, so clicks always find it set.
    */
   private void initGrid() {
      activityManager = ((FWController) getActivity().getApplication()).getActivityManager();
      clickListener = new GridClickListener(this);
      GridView gridLayout = (GridView) getView().findViewById(R.id.selectActivityLayout);
      gridLayout.setNumColumns(columns);
      gridLayout.setAdapter(new PagedActivityAdapter(this, activities));
   }
   
   @Override
   public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.activitymanager_select, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // The grid is built before super.onActivityCreated is called.
      initGrid();
      super.onActivityCreated(savedInstanceState);
   }
}
