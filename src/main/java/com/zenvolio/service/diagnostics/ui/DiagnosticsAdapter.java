/*
 * Feeds a list view from a private copy of a row list, drawing each DataItem as a label and value
 * row and each SectionItem as a title row. The holder found for each new view is kept in the
 * view's tag, so a recycled view skips the tag lookups. setItems swaps in a new copy and asks the
 * list to redraw. Every row reports itself disabled, so no row can be selected or clicked.
 */
package com.zenvolio.service.diagnostics.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvolio.service.R;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Stays null until a non-null list is given, and getCount treats null as empty. setItems(null)
	 * keeps the old copy but still notifies the list.
	 */
	private List items;

	public DiagnosticsAdapter(List items, Activity context) {
		if (items != null){
			// Copied so that later changes to the caller's list reach the adapter only through
			// setItems.
			this.items = new ArrayList(items);
		}
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List items){
		
		if (items != null){
			this.items = new ArrayList(items);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (items == null){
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
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// DataItem maps to type 0 and SectionItem to type 1, both below the count of 2 that
		// getViewTypeCount reports. Any other object gets IGNORE_ITEM_VIEW_TYPE, so the list does
		// not recycle its view.
		Object o = getItem(position);
		if (o instanceof DataItem){
			return 0;
		}
		
		if (o instanceof SectionItem){
			return 1;
		}
		
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if ((position < 0) || (position > getCount())){
			return convertView;
		}
		
		Object o = getItem(position);
		
		if (o instanceof DataItem) {
			DataItem item = (DataItem)o;
			if (item == null) return convertView;
			
			DataItemHolder h;
			
			// A view with no tag is inflated fresh and given its holder. A reused view keeps the
			// holder that was stored when it was first built.
			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = inflater.inflate(R.layout.diagnostics_item, null);
				h = new DataItemHolder();

				// The layout must tag its children with these exact strings, or the holder fields
				// stay null.
				h.label = (TextView) convertView.findViewWithTag("diagnosticsLabel");
				h.value = (TextView) convertView.findViewWithTag("diagnosticsValue");
				convertView.setTag(h);
			}
			else {
				h = (DataItemHolder) convertView.getTag();
			}

			h.label.setVisibility(View.VISIBLE);
			h.label.setText(item.getLabel());
			h.value.setVisibility(View.VISIBLE);
			h.value.setText(item.getValue());
		}

		if (o instanceof SectionItem) {
			SectionItem item = (SectionItem)o;
			if (item == null) return convertView;
			
			SectionItemHolder h;

			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = inflater.inflate(R.layout.diagnostics_section, null);
				h = new SectionItemHolder();

				h.titleView = (TextView) convertView.findViewWithTag("diagnosticsSectionName");
				convertView.setTag(h);
			}
			else {
				h = (SectionItemHolder) convertView.getTag();
			}

			h.titleView.setVisibility(View.VISIBLE);
			h.titleView.setText(item.getTitle());
		}

		// For an object that is neither row type, convertView comes back unchanged and may be
		// null.
		return convertView;
	}
}
