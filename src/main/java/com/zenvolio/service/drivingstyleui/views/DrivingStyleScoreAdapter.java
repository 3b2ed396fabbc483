/*
 * Supplies the rows of a driving-style score list, one row per SummaryEntry, each showing a label,
 * a score, a coloured gauge, an optional info icon and optional debug text. The adapter keeps its
 * own copy of the entries and drops zero-weight ones unless the fragment's showDebug flag is set.
 * Each row is drawn from the entry together with values read live from the fragment: showDebug,
 * lowThreshold, highThreshold and selectedItem. Rows keep their child views in a ScoreViewHolder
 * stored in the view tag, so a recycled row is refilled rather than rebuilt.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.drivingstyleui.SummaryEntry;
import com.zenvolio.service.util.widget.GaugeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DrivingStyleScoreAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Private copy of the entries passed in. It stays null until a non-null list arrives, and
     * getCount then reports zero rows.
     */
    private List               items;

    /**
     * Read each time a row is drawn, so changes to its flags, thresholds or selected item show up
     * on the next redraw.
     */
    final SummaryFragment fragment;

    public DrivingStyleScoreAdapter(SummaryFragment fragment, List items) {
        this.fragment = fragment;
        if (items != null) {
            // Copying before filtering means removeHiddenItems never changes the caller's list.
            this.items = new ArrayList(items);
            removeHiddenItems();
        }
        // The fragment must already be attached when the adapter is built, because its activity
        // supplies the inflater.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list keeps the current items but still notifies, so the list redraws with the old
     * data.
     */
    public void setItems(List items) {
        if (items != null) {
            this.items = new ArrayList(items);
            removeHiddenItems();
        }
        this.notifyDataSetChanged();
    }

    private void removeHiddenItems() {
        if (items == null) {
            return;
        }
        // Entries are removed only on an exact weight of 0.0f and only when debug is off. With
        // debug on, every entry stays and is drawn.
        if (!fragment.showDebug) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                SummaryEntry o = (SummaryEntry) iter.next();
                if (o.getWeight() == 0.0f) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Returning false makes the list ask isEnabled for each row instead of treating all rows as
     * clickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only entries keyed "behavior" are clickable, the same rows that show the info icon in
     * getView.
     */
    public boolean isEnabled(int i) {
        SummaryEntry item = (SummaryEntry) getItem(i);
        return item != null && "behavior".equals(item.getKey());

    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry across setItems calls.
        return position;
    }

    public View getView(int index, View view, ViewGroup parent) {

        if (index < 0 || index > getCount()) {
            return view;
        }
        final SummaryEntry item = (SummaryEntry) getItem(index);

        if (item == null) { return view; }

        ScoreViewHolder holder = null;
        // A view with no holder tag is inflated fresh and its children are found once by tag. A
        // tagged recycled view reuses its holder.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.drivingstyle_score_item, null);

            holder = new ScoreViewHolder();
            holder.labelView = (TextView) view.findViewWithTag("scoreLabel");
            holder.valueView = (TextView) view.findViewWithTag("scoreValue");
            holder.debugView = (TextView) view.findViewWithTag("debugValue");
            holder.gaugeView = (GaugeView) view.findViewWithTag("gaugeValue");
            holder.infoIcon = (ImageView) view.findViewWithTag("infoIcon");
            view.setTag(holder);
        } else {
            holder = (ScoreViewHolder) view.getTag();
        }

        // The stored value is scaled down by ten, and the result is also the displayed text; for
        // example, 73 becomes 7.3.
        float score = item.getCalculatedValue() / 10f;

        // A negative weight survives removeHiddenItems, which drops only exact zero, and is
        // collapsed here when debug is off.
        boolean visible = item.getWeight() > 0 || fragment.showDebug;

        if (!visible) {
            holder.labelView.setVisibility(View.GONE);
            holder.valueView.setVisibility(View.GONE);
            holder.debugView.setVisibility(View.GONE);
            holder.gaugeView.setVisibility(View.GONE);
            holder.infoIcon.setVisibility(View.GONE);
            return view;
        }
        holder.labelView.setVisibility(View.VISIBLE);
        holder.valueView.setVisibility(View.VISIBLE);
        holder.gaugeView.setVisibility(View.VISIBLE);

        if ("behavior".equals(item.getKey())) {
            holder.infoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.infoIcon.setVisibility(View.GONE);
        }
        // A reference time of zero or below on the fragment's selected item switches every row to
        // the no-data display.
        boolean noData = fragment.selectedItem.getReferenceTime() > 0 ? false : true;

        // The label resource is found by name, for example key behavior gives
        // dsScoreLabel_behavior. A key with no matching string yields an id of 0.
        int labelId = fragment.getActivity().getResources()
                .getIdentifier("dsScoreLabel_" + item.getKey(), "string", fragment.getActivity().getPackageName());

        holder.labelView.setText(labelId);
        if (noData) {
            holder.valueView.setText("-");
            holder.gaugeView.setOverlay(null);
            // In the no-data case the gauge gets a null overlay and a negative fraction, and the
            // value shows a dash.
            holder.gaugeView.setFraction(-1f);
            holder.debugView.setVisibility(View.GONE);
        } else {
            holder.valueView.setText(String.valueOf(score));

            // The bar drawable is picked by score: below lowThreshold gives low, below
            // highThreshold gives medium, and anything else gives high. With thresholds of 4 and
            // 7, a score of 7.3 gets the high bar.
            if (score < fragment.lowThreshold) {
                holder.gaugeView.setOverlay(fragment.getResources().getDrawable(R.drawable.bar_low_repeat));
            } else if (score < fragment.highThreshold) {
                holder.gaugeView.setOverlay(fragment.getResources().getDrawable(R.drawable.bar_medium_repeat));
            } else {
                holder.gaugeView.setOverlay(fragment.getResources().getDrawable(R.drawable.bar_high_repeat));
            }

            // Dividing by ten again turns the score into the gauge fraction, so 7.3 fills 0.73.
            holder.gaugeView.setFraction(score / 10f);

            if (fragment.showDebug) {
                holder.debugView.setText(item.describe());
                holder.debugView.setVisibility(View.VISIBLE);
            } else {
                holder.debugView.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
