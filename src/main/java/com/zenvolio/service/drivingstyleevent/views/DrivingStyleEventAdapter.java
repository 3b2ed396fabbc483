/*
 * Binds driving behavior events to rows of the event list, showing each event's text and its
 * formatted time. Rows are reused: a holder with the row's two text views is kept as the view's
 * tag, so those views are looked up by tag only when a row is first inflated.
 */
package com.zenvolio.service.drivingstyleevent.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.event.types.DrivingBehaviorEvent;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.Date;
import java.util.List;

class DrivingStyleEventAdapter extends ItemListAdapter
{
    private final LayoutInflater inflater;
    final DrivingStyleEventFragment fragment;

    public DrivingStyleEventAdapter(DrivingStyleEventFragment fragment, Context context, List items)
    {
        super(context, 0, items);
        this.fragment = fragment;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (i < 0 || i > getCount())
            return view;
        DrivingBehaviorEvent dEvent = (DrivingBehaviorEvent) getItem(i);
        if (dEvent == null)
            return view;
        EventViewHolder viewHolder = null;
        // A recycled view without a holder tag was not built by this adapter, so a fresh row is
        // inflated in its place.
        if (view == null || view.getTag() == null)
        {
            view = inflater.inflate(R.layout.drivingstyle_event_item, null);
            viewHolder = new EventViewHolder();
            viewHolder.timeView = (TextView) view.findViewWithTag("eventTime");
            viewHolder.textView = (TextView) view.findViewWithTag("eventText");
            view.setTag(viewHolder);
        }
        else
            viewHolder = (EventViewHolder) view.getTag();
        viewHolder.textView.setText(dEvent.toString());
        // The timestamp goes into Date, so it is read as milliseconds since the epoch, and the
        // fragment's shared pattern formats it.
        viewHolder.timeView.setText(DrivingStyleEventFragment.DATE_FORMAT.format(new Date(dEvent.getTimestamp())));
        return view;
    }

}
