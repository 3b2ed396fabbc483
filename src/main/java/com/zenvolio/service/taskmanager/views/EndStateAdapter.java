/*
 * List adapter that draws EntityState items for ChooseEndStateActivity, one row per state with its
 * display name and an icon. Rows are recycled through an EndStateViewHolder stored in the row's
 * tag, so the child views are looked up only when a row is first inflated. getStateIcon maps state
 * names to drawables, and any state it doesn't list gets an invisible icon.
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
import com.zenvolio.service.model.taskmanager.EntityState;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class EndStateAdapter extends ItemListAdapter {

    LayoutInflater inflater;
    final ChooseEndStateActivity activity;

    public EndStateAdapter(ChooseEndStateActivity activity, Context context, List items) {
        super(context, 0, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(
                android.content.Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Negative positions, positions above getCount and null items all return convertView as
        // given.
        if (position < 0 || position > this.getCount()) {
            return convertView;
        }

        // Try to get the state from the list
        EntityState task = (EntityState) this.getItem(position);

        if (task == null) {
            return convertView;
        }

        View rowView;
        EndStateViewHolder entryView;
        // A convertView without a tag is not a row built here, so a new row and holder are made
        // instead of casting its tag.
        if (convertView == null || convertView.getTag() == null) {
            rowView = (LinearLayout) inflater.inflate(
                    R.layout.taskmanager_endstatechooser_entry, null);
            entryView = new EndStateViewHolder();
            entryView.stateText = (TextView) rowView
                    .findViewWithTag("stateText");
            entryView.stateIcon = (ImageView) rowView
                    .findViewWithTag("stateIcon");
            rowView.setTag(entryView);
        } else {
            rowView = convertView;
            entryView = (EndStateViewHolder) rowView.getTag();
        }

        entryView.stateText.setText(task.getDisplayName(getContext()));

        int iconRes = getStateIcon(task);
        // -1 from getStateIcon means no icon; INVISIBLE keeps the icon's space so the text stays
        // aligned with the other rows.
        if (iconRes == -1) {
            entryView.stateIcon.setVisibility(View.INVISIBLE);
        } else {
            entryView.stateIcon.setVisibility(View.VISIBLE);
            entryView.stateIcon.setImageResource(iconRes);
        }

        return rowView;
    }

    /**
     * Compares names exactly and case-sensitively: SUCCEEDED, DEPARTED and ENDED share the success
     * drawable, while a name such as PENDING matches no branch and returns -1.
     */
    private int getStateIcon(EntityState state) {
        int iconRes = -1;

        if (state.getName().equals("SUCCEEDED") || state.getName().equals("DEPARTED")
                || state.getName().equals("ENDED")) {
            iconRes = R.drawable.pu_succes_green;
        } else if (state.getName().equals("RESUMED")) {
            iconRes = R.drawable.pu_play;
        } else if (state.getName().equals("FAILED")) {
            iconRes = R.drawable.pu_failed;
        } else if (state.getName().equals("CANCELLED")) {
            iconRes = R.drawable.pu_cancel;
        } else if (state.getName().equals("PARTIALLY_SUCCEEDED")) {
            iconRes = R.drawable.pu_warning;
        }

        return iconRes;
    }
}
