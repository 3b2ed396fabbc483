package com.zenvolio.service.contact.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Shows and handles the contact application.
 *   
 */
public class ContactManager extends FragmentActivity {
	
	/**
	 * Stores the contact database.
	 */
	private ContactService contactStore;
	
	/**
	 * True if a two pane UI should be used.
	 */
	private boolean twoPane;
	
	/**
	 * True if more then 1 company is available
	 */
	private boolean multipleCompanies = true;	  
	
	/**
	 * Layout and pane mode are fixed here from tablet status and company count; the fragment
	 * methods below depend on twoPane.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		if(bar!=null) {
			bar.setTitle(R.string.contactServiceName);
		}

		// Check tablet
		twoPane = ((FWController) getApplication()).isScreenSmall();
		
		// Get our companies.
		contactStore = ((FWController) getApplication()).getContactService();
		List companies = contactStore.getCompanies();
		
		// Always use a one pane view if there is a single company.
		multipleCompanies = !(companies.isEmpty() || companies.size() <= 1);
		// Two panes are used only with more than one company. With zero or one there is no company
		// list to show next to the contacts.
		if (!multipleCompanies) {
			twoPane = false;
		}
		
		// Choose the proper UI based on the device capabilities.
		if (twoPane) {
			setContentView(R.layout.contact_main_large);
		} else {
			setContentView(R.layout.contact_main);
		}

		// Show an overview based on the data available (only for the first time the activity is created). 
		if (savedInstanceState == null) {
			
			// Runs only on first creation. After recreation the FragmentManager restores the
			// existing fragments itself, and adding them again would duplicate them.
			if (multipleCompanies) {
				
				showCompanyList();
			
			} else if (companies.size() == 1) {
				
				// There is only a single contact database; show contacts for this company directly.
				showContactsFor((Company) companies.get(0));
			
			} else {
				
				// There is no company information; show all existing contacts.
				showAllContacts();
			}
		}
	}
	
	/**
	 * Process the back button. 
	 */
	@Override
	public void onBackPressed() {

		// With an empty back stack this press leaves the activity, so the service is told the
		// selection was cancelled first.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager.getBackStackEntryCount() == 0 ) {
			contactStore.notifyCancelled();
		}
		super.onBackPressed();
	}

	
	/**
	 * Choose the selected contacts.
	 * 
	 * @param contacts The set of contacts that will be chosen.
	 */
	public void saveSelection(Set contacts) {
		
		// return the selected contacts / companies
		for (Iterator it = contacts.iterator(); it.hasNext(); ) {
			
			// A company row is a Contact flagged as company whose id is the company id. It is
			// resolved back to the Company before being selected.
			Contact curCon = (Contact) it.next();
			if (curCon.isCompany()) {
				
				// Set company.
				contactStore.selectCompany(contactStore.findCompanyById(curCon.getId()));
			} else {
				
				// Set single contact.
				contactStore.selectContact(curCon);
			}
		}
		
		// Closes the activity only after every chosen entry has been handed to the service.
		finish();
	}

	/**
	 * Show a list of companies.
	 */
	public void showCompanyList() {
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// Remove any company overview and single company overview from the window.
		final Fragment existingCompanyList = fragmentManager.findFragmentByTag("contactCompanyOverviewList");
		// Both tagged lists are removed so at most one list of each kind exists. This transaction
		// is not on the back stack.
		if (existingCompanyList != null) {
			transaction.remove(existingCompanyList);
		}
		final Fragment existingContactList = fragmentManager.findFragmentByTag("contactContactsOverviewList");
		if (existingContactList != null) {
			transaction.remove(existingContactList);
		}
		
		CompanyListFragment fragment;
		
		// Create an overview of the available companies.
		fragment = new CompanyListFragment();

		transaction.add(R.id.contact_container, fragment, "contactCompanyOverviewList");
		
		transaction.commit();
	}

	/**
	 * Show a list of contacts for the specified company.
	 * 
	 * @param company The company to show.
	 */
	public void showContactsFor(Company company) {
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Remove any company overview (but not for two pane set up) and single company overview from the window.
		if (!twoPane) {
			final Fragment existingCompanyList = fragmentManager.findFragmentByTag("contactCompanyOverviewList");
			if (existingCompanyList != null) {
				transaction.remove(existingCompanyList);
			}
		}
		final Fragment existingContactList = fragmentManager.findFragmentByTag("contactContactsOverviewList");
		if (existingContactList != null) {
			transaction.remove(existingContactList);
		}

		ContactListFragment fragment;

		fragment = new ContactListFragment(company);

		// A null company adds nothing, but any existing contact list has still been removed.
		if (company != null) {
			if (twoPane) {
				transaction.add(R.id.contact_container_detail, fragment, "contactContactsOverviewList");
			} else {
				transaction.add(R.id.contact_container, fragment, "contactContactsOverviewList");
			}
		}

		if (!twoPane) {
			// In single-pane mode back returns to the company list. In two-pane mode both lists
			// stay visible, so no back entry is needed.
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}	
	
	/**
	 * Show a list of all contacts.
	 */
	public void showAllContacts() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Remove any company overview (but not for two pane set up) and single company overview from the window.
		if (!twoPane) {
			final Fragment existingCompanyList = fragmentManager.findFragmentByTag("contactCompanyOverviewList");
			if (existingCompanyList != null) {
				transaction.remove(existingCompanyList);
			}
		}

		final Fragment existingContactList = fragmentManager.findFragmentByTag("contactContactsOverviewList");
		if (existingContactList != null) {
			transaction.remove(existingContactList);
		}

		ContactListFragment fragment;

		fragment = new ContactListFragment();

		if (twoPane) {
			transaction.add(R.id.contact_container_detail, fragment, "contactContactsOverviewList");
		} else {
			transaction.add(R.id.contact_container, fragment, "contactContactsOverviewList");
		}

		// No back stack entry, so back leaves the activity directly.
		transaction.commit();
	}	
}
