/*
 * List adapter that draws Trip items for TripListFragment. Each row shows the trip's name, the
 * display name of its current entity state, a status icon from TaskIconMapper and an attachments
 * icon. Rows reuse a TripEntryViewHolder kept in the row tag, so the child views are looked up
 * only on first inflation.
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
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class TripListAdapter extends ItemListAdapter {

    LayoutInflater inflater;
    final TripListFragment fragment;

    public TripListAdapter(TripListFragment fragment, Context context, List items) {
        super(context, 0, items);
        this.fragment = fragment;
        // fragment.getActivity() must be non-null here, so the adapter can only be built while the
        // fragment is attached, as it is in onActivityCreated.
        this.inflater = (LayoutInflater) fragment.getActivity().getSystemService(
                android.content.Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions and null items return convertView unchanged.
        if (position < 0 || position > this.getCount()) {
            return convertView;
        }

        // Try to get the trip from the list
        Trip trip = (Trip) this.getItem(position);

        if (trip == null) {
            return convertView;
        }

        View rowView;
        TripEntryViewHolder tripEntryView;
        // A convertView without a holder tag is not reused; a new row and holder are built
        // instead.
        if (convertView == null || convertView.getTag() == null) {
            rowView = (LinearLayout) inflater.inflate(
                    R.layout.taskmanager_tripentry, null);
            tripEntryView = new TripEntryViewHolder();
            tripEntryView.tripText = (TextView) rowView
                    .findViewWithTag("tripText");
            tripEntryView.tripDetails = (TextView) rowView
                    .findViewWithTag("tripDetails");
            tripEntryView.statusIcon = (ImageView) rowView
                    .findViewWithTag("tripStatus");
            tripEntryView.attachmentsIcon = (ImageView) rowView
                    .findViewWithTag("attachments");
            rowView.setTag(tripEntryView);
        } else {
            rowView = convertView;
            tripEntryView = (TripEntryViewHolder) rowView.getTag();
        }


        tripEntryView.tripText.setText(trip.getName());
        // Every trip must have a non-null current entity state, or this line throws.
        tripEntryView.tripDetails.setText(
                trip.getCurrentEntityState().getDisplayName(fragment.getActivity().getApplicationContext()));
        tripEntryView.statusIcon.setImageResource(TaskIconMapper
                .getTripIcon(trip));
        // The icon shows whenever the reference list is non-null, so a trip with an empty list
        // still shows it; GONE also removes the icon's space.
        tripEntryView.attachmentsIcon
                .setVisibility((trip.getAttachmentReferences() != null)
                        ? View.VISIBLE : View.GONE);

        return rowView;
    }

}
