/*
 * Turns a tap on a trip row into a selection: the Trip at that position is passed to
 * TripListFragment.selectTrip to show its detail, and the row is marked selected.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.taskmanager.Trip;

class TripItemClickListener implements AdapterView.OnItemClickListener {

    final TripListFragment fragment;

    TripItemClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Trip t = (Trip) parent.getItemAtPosition(position);
        fragment.selectTrip(t);
        view.setSelected(true);
    }
}
