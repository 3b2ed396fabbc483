/*
 * Binds Location items to rows built from the taskmanager_locationentry layout. Each row shows the
 * name, the display name of the current state, an icon chosen by TaskIconMapper, and an
 * attachments icon only when the location has attachment references. Rows are reused through a
 * LocationViewHolder kept in the view's tag.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

/**
 * The adapter for the trip locations list
 * 
 */
class LocationListAdapter extends ItemListAdapter {
	final LocationListFragment	fragment;
	private LayoutInflater		inflater;

	public LocationListAdapter(final LocationListFragment fragment, final Context context, final List locations) {
		super(context, 0, locations);
		this.fragment = fragment;
		// The inflater is taken from the fragment's activity, so the fragment must be attached
		// when the adapter is built.
		inflater = (LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Out-of-range positions and null items return convertView unchanged, and it may be null.
		if (position < 0 || position > getCount()) {
			return convertView;
		}

		LocationViewHolder holder = null;
		final Location item = (Location) getItem(position);

		if (item == null) {
			return convertView;
		}

		// A view with no holder tag is inflated fresh; its four child views are found by tag
		// strings, which must exist in the layout.
		if (convertView == null || convertView.getTag() == null) { // if it's not recycled, initialize some attributes
			convertView = (LinearLayout) inflater.inflate(R.layout.taskmanager_locationentry, null);

			holder = new LocationViewHolder();
			holder.nameText = (TextView) convertView.findViewWithTag("locationText");
			holder.detailsText = (TextView) convertView.findViewWithTag("locationDetails");
			holder.statusIcon = (ImageView) convertView.findViewWithTag("locationStatus");
			holder.attachmentsIcon = (ImageView) convertView.findViewWithTag("attachments");

			convertView.setTag(holder);

		} else {
			holder = (LocationViewHolder) convertView.getTag();
		}

		holder.nameText.setText(item.getName());
		holder.detailsText.setText(item.getCurrentEntityState().getDisplayName(fragment.getActivity().getApplicationContext()));
		holder.statusIcon.setImageResource(TaskIconMapper.getLocationIcon(item));

		// Only a null reference hides the icon; its contents are not checked.
		holder.attachmentsIcon.setVisibility(item.getAttachmentReferences() != null ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
