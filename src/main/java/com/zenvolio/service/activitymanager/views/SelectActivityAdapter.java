/*
 * Adapter that fills SelectActivityFragment's grid with one ImageStateButton per Activity. It uses
 * the same recycling scheme as PagedActivityAdapter, with SelectButtonHolder in the cell tag and
 * the activity id in the button tag. Unlike that adapter, it calls size directly, so the list must
 * not be null.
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

import java.util.List;

class SelectActivityAdapter extends BaseAdapter {

  /**
   * Supplies the context for inflating and the SelectClickListener attached to each button.
   */
  final SelectActivityFragment owner;
  
	private List items;

	public SelectActivityAdapter(SelectActivityFragment owner, List items) {
      this.owner = owner;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Activity activity = (Activity) items.get(position);
		ImageStateButton button;
		// A cell counts as reusable only when its tag holds a SelectButtonHolder. Otherwise a
		// fresh cell is inflated.
		if (convertView != null && convertView.getTag() != null) {
			button = ((SelectButtonHolder) convertView.getTag()).button;
		} else {
			convertView = inflater.inflate(R.layout.activitymanager_selectactivity, null);
			button = (ImageStateButton) convertView.findViewWithTag("activityButton");
			
			SelectButtonHolder holder = new SelectButtonHolder();
			holder.button = button;
	      convertView.setTag(holder);
		}
		
		button.setText(activity.getActivityLabel());
      // SelectClickListener reads this id from the clicked view.
      button.setTag(activity.getActivityId());
      
		button.setOnClickListener(owner.clickListener);
		// Looks the icon up in ActivityIconCache, which ActivityManagerFragment preloads.
		button.setStateDrawable(ActivityIconCache.loadDrawable(activity.getActivityIcon()));

		return convertView;
	}
}
