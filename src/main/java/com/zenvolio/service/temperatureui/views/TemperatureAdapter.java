/*
 * Supplies the rows of the temperature list. `items` holds a private copy of the readings, and
 * `updateItems` replaces that copy and redraws the list. `getView` inflates a row, or reuses one
 * whose tag holds a `TemperatureViewHolder`, then fills its label and value texts from one
 * `TemperatureData`. No row can be clicked or selected.
 */
package com.zenvolio.service.temperatureui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.temperature.TemperatureData;

import java.util.ArrayList;
import java.util.List;

class TemperatureAdapter extends BaseAdapter {
    /**
     * Owning fragment, used to reach the activity for the inflater, the resources and the package
     * name.
     */
    final TemperatureFragment fragment;
    /**
     * list of {@link TemperatureData} items to be displayed
     */
    private List items;

    /**
     * layout inflater for drawing purposes
     */
    private final LayoutInflater inflater;

    /**
     * Create an adapter for the given fragment
     * 
     * @param fragment
     *            fragment owning this adapter
     * @param dataSet
     *            list of data to be represented by this list adapter
     */
    public TemperatureAdapter(TemperatureFragment fragment, List dataSet) {
    	super();
        this.fragment = fragment;
        // With a null data set `items` stays null, so `getCount` reports 0 until `updateItems`
        // receives a non-null list.
        if (dataSet != null) {
            items = new ArrayList(dataSet);
        }

        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Copies the given list so later changes to the caller's list do not change the shown rows. A
     * null list keeps the previous items, but the list is still redrawn.
     */
    public void updateItems(List items) {
        if (items != null) {
            this.items = new ArrayList(items);
        }

        notifyDataSetChanged();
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow a sensor if the list order
        // changes.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false here and in `isEnabled` makes every row non-clickable and
        // non-selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position < 0 || position > getCount()) {
            return convertView;
        }

        TemperatureData data = (TemperatureData) getItem(position);

        if (data == null) {
            return convertView;
        }

        TemperatureViewHolder holder;

        // A recycled view is reused only when its tag carries a holder; otherwise a fresh row is
        // inflated.
        if ((convertView != null) && (convertView.getTag() != null)) {
            holder = (TemperatureViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.sensor_temperature_item, null);
            holder = new TemperatureViewHolder();
            // The text views are found by their view tags, not by ids, so the row layout must set
            // these tag strings.
            holder.label = (TextView) convertView.findViewWithTag("temperatureLabel");
            holder.value = (TextView) convertView.findViewWithTag("temperatureValue");
            
            convertView.setTag(holder);
        }

        holder.label.setVisibility(View.VISIBLE);
        holder.label.setVisibility(View.VISIBLE);
        boolean noData = false;
        // A timestamp of zero or less means no reading yet and shows "-", whatever the validity. A
        // reading with a timestamp shows its temperature plus " ºC" when valid, or "--" when not.
        if (data.getTimestamp() <= 0) {
            noData = true;
        }
        
        // The label is a string resource looked up by name, for example index 3 gives
        // "temperatureLabel_3", so one such resource is expected per sensor index.
        holder.label.setText(fragment.getActivity().getResources().getIdentifier("temperatureLabel_" + data.getIndex(), "string",
                                                                                 fragment.getActivity().getPackageName()));
        
        if (noData) {
            holder.value.setText("-");
        } else if (data.isValid()) {
            holder.value.setText(data.getTemperature() + " \u00baC");
            
        } else {
            holder.value.setText("--");
        }

        // The smaller text style is applied to both texts only when exactly 8 readings are in the
        // list, checked on each call.
        if (getCount() == 8) {
            // apply a different style
             holder.label.setTextAppearance(parent.getContext(), R.style.TextAppearance_TMPItem_small);
             holder.value.setTextAppearance(parent.getContext(), R.style.TextAppearance_TMPItem_small);
        }    
        

        return convertView;
    }

}
