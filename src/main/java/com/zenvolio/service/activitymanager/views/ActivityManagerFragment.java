/*
 * Container screen for the activity manager. It sets the action bar title, warms the icon cache,
 * and on first creation adds one child CurrentActivityFragment to R.id.activity_manager_container.
 * The intent extra "current_view" picks the variant: a null value or "current" gives the default
 * child, and "choose" passes true to its constructor. Any other value adds no child. When
 * restoring from saved state, nothing is added.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.views.util.ActivityIconCache;
import com.zenvolio.service.util.service.BaseFragment;

public class ActivityManagerFragment extends BaseFragment {

   public static final String CURRENT_VIEW_VALUE = "current";
   public static final String CHOOSE_VIEW_VALUE = "choose";
   /**
    * Intent extra key read in onActivityCreated; its value is compared with the two constants
    * above.
    */
   public static final String CURRENT_VIEW_EXTRA = "current_view";

   @Override
   public int getSubtitleResId() {
      return Integer.MIN_VALUE;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.activitymanager, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      ActionBar bar = getActivity().getActionBar();
      if (bar != null) {
         bar.setTitle(R.string.activitymanagerServiceName);
      }
      // Runs before any child fragment is added, so their adapters can load icons from the cache.
      ActivityIconCache.preloadIcons();
      String currentView = getActivity().getIntent().getStringExtra(CURRENT_VIEW_EXTRA);
      
      // Skipped on restore so that a second child is not added on top of the one kept in saved
      // state.
      if (savedInstanceState == null) {
         if (currentView == null) {
            this.addFragment(new CurrentActivityFragment());
         }
         else if (currentView.equals(CURRENT_VIEW_VALUE)) {
            this.addFragment(new CurrentActivityFragment());
         }
         else if (currentView.equals(CHOOSE_VIEW_VALUE)) {
            this.addFragment(new CurrentActivityFragment(true));
         }
      }
      super.onActivityCreated(savedInstanceState);
   }

   /**
    * Adds the fragment to the container. commit schedules the transaction instead of running it at
    * once.
    */
   private void addFragment(Fragment fragment) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.add(R.id.activity_manager_container, fragment);
      ft.commit();
   }

   @Override
   public int getTitleResId() {
      return R.string.activitymanagerServiceName;
   }
}
