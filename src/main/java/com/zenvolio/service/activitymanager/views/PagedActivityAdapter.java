/*
 * Adapter that fills ActivityGridFragment's grid with one ImageStateButton per Activity. A
 * recycled cell keeps a PagedButtonHolder in its tag, while the button's own tag carries the
 * activity id that GridClickListener reads. A null list counts as empty. The grid then asks for no
 * views, so getView never sees the null list.
 */
package com.zenvolio.service.activitymanager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.views.util.ActivityIconCache;
import com.zenvolio.service.util.widget.ImageStateButton;

class PagedActivityAdapter extends BaseAdapter {
   /**
    * Supplies both the context used for inflating and the shared click listener.
    */
   final ActivityGridFragment owner;
   private java.util.List items;

   public PagedActivityAdapter(ActivityGridFragment owner, java.util.List items) {
      this.owner = owner;
      this.items = items;
   }

   @Override
   public int getCount() {
      if (items == null) {
         return 0;
      }

      return items.size();
   }

   @Override
   public Object getItem(int position) {
      if (items == null) {
         return null;
      }

      return items.get(position);
   }

   /**
    * Uses the position itself as the id, so ids are not stable when the list changes.
    */
   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      Activity activity = (Activity) items.get(position);
      ImageStateButton button;
      // Two different tags are involved. The cell's tag holds the holder, and the button's tag
      // holds the activity id.
      if (convertView != null && convertView.getTag() != null) {
         button = ((PagedButtonHolder) convertView.getTag()).button;
      }
      else {
         convertView = inflater.inflate(R.layout.activitymanager_pagedselectactivity, null);
         // The button is located by its view tag "activityButton" from the layout, not by an id.
         button = (ImageStateButton) convertView.findViewWithTag("activityButton");

         PagedButtonHolder holder = new PagedButtonHolder();
         holder.button = button;
         convertView.setTag(holder);
      }

      button.setText(activity.getActivityLabel());
      // Overwrites the tag on each bind, so a recycled button always carries its current
      // activity's id.
      button.setTag(activity.getActivityId());

      // owner.clickListener is set in initGrid before this adapter is created.
      button.setOnClickListener(owner.clickListener);
      button.setStateDrawable(ActivityIconCache.loadDrawable(activity.getActivityIcon()));

      return convertView;
   }
}
