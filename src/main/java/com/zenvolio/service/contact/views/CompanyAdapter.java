/*
 * Draws each company as a row built from the contact_entry layout and shows only the company name.
 * A row's view holder is stored in its tag, so a recycled row skips inflation and the lookup of
 * its name and icon views on later calls to getView.
 */
package com.zenvolio.service.contact.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class CompanyAdapter extends ItemListAdapter {

	/**
	 * Fragment required if LayoutInflater is needed.
	 */
	final CompanyListFragment fragment;
	
	LayoutInflater inflater;

	public CompanyAdapter(CompanyListFragment fragment, Context context, List items) {
		super(context, 0, items);
		this.fragment = fragment;
		// The inflater comes from the fragment's activity, so the fragment must already be
		// attached when this adapter is built.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Check for a valid range.
		if (position < 0 || position > getCount()) {
			return convertView;
		}

		// Check if we first need to create the row.
		final Company company = (Company) getItem(position);
		if (company == null) {
			return convertView;
		}

		CompanyViewHolder holder;
		// A recycled row is reused only if it carries a holder tag. Otherwise a fresh row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (CompanyViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.contact_entry, null);

			holder = new CompanyViewHolder();

			holder.selectionIcon = (ImageView) convertView.findViewWithTag("selectionStatus");
			holder.nameText = (TextView) convertView.findViewWithTag("contactText");

			convertView.setTag(holder);
		}

		// Add the company information
		holder.nameText.setText(company.getName());

		return convertView;
	}
}
