/*
 * Feeds a list view with the behaviour event counts of one driving-style summary, one row per map
 * entry. setItems copies the map's entries into a list sorted by key with ItemKeyComparator and
 * shows or hides the fragment's no-detections text. getView turns each entry into a row showing
 * its count and a label resource looked up by key.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.service.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

class BehaviorAdapter extends BaseAdapter
{
    final BehaviorFragment fragment;
    private final LayoutInflater inflater;

    private ArrayList items;

    /**
     * The fragment must already have bound its views, because setItems touches
     * fragment.noDetectionsText; the inflater can be assigned afterwards because setItems does not
     * use it.
     */
    public BehaviorAdapter(BehaviorFragment fragment, Map items)
    {
        this.fragment = fragment;
        setItems(items);
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(Map items)
    {
        // A null or empty map clears the list and shows the no-detections text in its place.
        if ((items == null) || (items.isEmpty()))
        {
            this.items = null;
            fragment.noDetectionsText.setVisibility(View.VISIBLE);
            this.notifyDataSetChanged();
        }
        else
        {
            fragment.noDetectionsText.setVisibility(View.GONE);
            if (this.items == null)
            {
                this.items = new ArrayList();
            }
            else
            {
                this.items.clear();
            }
            Iterator iterator = items.entrySet().iterator();
            while (iterator.hasNext())
            {
                this.items.add(iterator.next());
            }
            Collections.sort(this.items, new ItemKeyComparator(this));
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        Map.Entry entry = (Map.Entry) getItem(position);
        // Entry keys must be Integers here, and the key itself becomes the row id.
        return entry == null ? 0 : (Integer) entry.getKey();
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent)
    {
        Map.Entry entry = (Map.Entry) getItem(position);
        if (entry == null)
        {
            return null;
        }
        // Builds a new row for every call, and the label comes from a string resource named after
        // the key: key 3 looks up dsBehaviorLabel_3, and a count of 4 shows as "4 x : ".
        View view = inflater.inflate(R.layout.drivingstyle_behavior_item, null);
        ((TextView) view.findViewWithTag("itemCount")).setText((entry.getValue() + " x : "));
        ((TextView) view.findViewWithTag("itemType")).setText(fragment.getActivity().getResources().getIdentifier("dsBehaviorLabel_" + entry.getKey(), "string", fragment.getActivity().getPackageName()));
        return view;
    }
}
