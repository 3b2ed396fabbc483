/*
 * Shows each predefined message string as one list row, reusing recycled rows through a
 * PredefinedMessageHolder kept in the row's tag.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class PredefinedMessageAdapter extends ItemListAdapter {
    final PredefinedMessagesFragment owner;
	private final LayoutInflater inflater;

	public PredefinedMessageAdapter(PredefinedMessagesFragment aOwner, Context context, List<String> messages) {
		super(context, 0, messages);
		owner = aOwner;
		// The owner fragment must be attached, since the inflater is fetched from its activity.
		inflater = (LayoutInflater) aOwner.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0 || position > getCount()) {
			return convertView;
		}
		String pdm = (String) getItem(position);
		if (pdm == null) {
			return convertView;
		}
		View theRow = convertView;
		PredefinedMessageHolder holder = null;
		// The inflated layout's root is itself the TextView, so the holder stores the row view
		// directly; rows without a holder tag are inflated afresh.
		if (theRow == null || theRow.getTag() == null) {
			theRow = inflater.inflate(R.layout.messaging_predefinedmessage, null);
			holder = new PredefinedMessageHolder();
			holder.text = (TextView) theRow;
			theRow.setTag(holder);
		} else {
			holder = (PredefinedMessageHolder) theRow.getTag();
		}
		holder.text.setText(pdm);
		return theRow;
	}	
};
