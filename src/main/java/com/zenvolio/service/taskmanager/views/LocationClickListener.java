/*
 * Forwards a tap on a location list row to the fragment's updateSelection, passing the Location at
 * that position, then marks the tapped row view as selected.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.taskmanager.Location;

class LocationClickListener implements AdapterView.OnItemClickListener {
	final LocationListFragment	fragment;

	LocationClickListener(final LocationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final Location item = (Location) parent.getItemAtPosition(position);
		fragment.updateSelection(item);
		view.setSelected(true);
	}
}
