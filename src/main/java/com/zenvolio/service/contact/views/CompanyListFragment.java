package com.zenvolio.service.contact.views;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.util.widget.ItemListAdapter;

/**
 * Overview of available companies
 * 
 */

public class CompanyListFragment extends Fragment {

	/**
	 * List view that will hold our companies.
	 */
	ListView listView;
	
	/**
	 * Adapter that is used as a data model for our companies.
	 */
	private ItemListAdapter adapter;
	
	/**
	 * The currently selected company.
	 */
	Company selectedCompany;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout must hold a ListView tagged contactCompaniesList and a TextView with id
		// serviceTitle; onActivityCreated looks both up.
		View rootView = inflater.inflate(R.layout.contact_companies, container, false);
		
		return rootView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		final Activity activity = getActivity();
		
		// Load the data model.
		final ContactService contactStore = ((FWController) activity.getApplication()).getContactService();
		
		// Restore any previous selection.
		if (savedInstanceState != null) {
			// Only the company id is kept in the bundle and is looked up again in the service.
			selectedCompany = contactStore.findCompanyById(savedInstanceState.getString("selected-company"));
		}
		
		adapter = new CompanyAdapter(this, getActivity(), contactStore.getCompanies());
		
		// Init service views
		final TextView serviceTitle = (TextView) getView().findViewById(R.id.serviceTitle);
		serviceTitle.setText(R.string.contactServiceName);
	
		// Looked up by tag, not id. The cast requires the tagged view to be a ListView.
		final View contactsList = getView().findViewWithTag("contactCompaniesList");
		listView = (ListView) contactsList;
		
		// Draw the contents of the list.
		listView.setAdapter(adapter);
		
		// Listen for select events.
		listView.setClickable(true);
		listView.setOnItemClickListener(new CompanyItemClickListener(this, contactStore));
		
		// Restore the proper selection if available.
		if (savedInstanceState != null) {
			
			if (selectedCompany != null) {
				
				// Select in the list.
				int selection = adapter.getPosition(selectedCompany);
				// -1 when the restored company is no longer among the service's companies.
				if (selection != -1) {
					
				    listView.setItemChecked(selection, true);
				}
			}
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Notify the application that a company has been selected.
	 * 
	 * @param company The company that has been selected.
	 */
	protected void notifyCompanySelected(Company company) {
		
		// Show the contacts of the selected company.
		if (company != null) {
			((ContactManager) getActivity()).showContactsFor(company);
		}
	}
	
	/**
	 * Store the selected company.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Store the current selection.
		if (selectedCompany != null) {
			// Nothing is written when no company was chosen, so the key is absent on restore.
			outState.putString("selected-company", selectedCompany.getId());
		}
		
		super.onSaveInstanceState(outState);
	}
}
