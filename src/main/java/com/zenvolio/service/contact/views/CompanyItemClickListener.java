package com.zenvolio.service.contact.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.model.Company;

/**
 * Stores the clicked company on the fragment before notifying, so onSaveInstanceState saves it.
 */
class CompanyItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * The company list fragment that will receive the click.
	 */
	final CompanyListFragment fragment;
	
	/**
	 * The contact service that powers the list.
	 */
	final ContactService contactStore;
	
	CompanyItemClickListener(CompanyListFragment fragment, ContactService contactStore) {
		this.fragment = fragment;
		this.contactStore = contactStore;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		// Get the item in the listview.
		fragment.selectedCompany = (Company) parent.getItemAtPosition(position);
		
		// Query the store for the contacts of this company.
		contactStore.getContactsOfCompany(fragment.selectedCompany);
		
		// Notify the Activity that the company has been selected.
		fragment.notifyCompanySelected(fragment.selectedCompany);
		
		// Highlight the selected item.
		view.setSelected(true);
		// Checked state is kept by the ListView per position and survives row recycling, unlike
		// the row view's own selected flag.
		fragment.listView.setItemChecked(position, true);
	}
}
