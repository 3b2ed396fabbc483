package com.zenvolio.service.contact.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ItemListAdapter;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Overview for a list of contacts. Can either show a list of all contact or for a single company.
 * 
 */
public class ContactListFragment extends Fragment {

	/**
	 * List view that will hold our contacts.
	 */
	ListView listView;
	
	/**
	 * Adapter that is used as a data model for our contacts.
	 */
	ItemListAdapter adapter;
	
	/**
	 * The company for which we show contacts or null if all contacts are shown.
	 */
	private Company selectedCompany;
	
	/**
	 * Set containing the currently selected contacts.
	 */
	Set selectedContacts;
	
	/**
	 * The current submit button. 
	 */
	private ImageStateButton submitButton;
	
	/**
	 * Blindly instantiate this object, this is needed for the fragment initialization.
	 */
	public ContactListFragment() {
		// LinkedHashSet keeps insertion order, which later decides the order of saved ids and of
		// saveSelection.
		selectedContacts = new LinkedHashSet();
	}
	
	/**
	 * Initialize the contact list with contacts for the passed company.
	 * @param company The company for which contacts will be shown.
	 */
	public ContactListFragment(Company company) {
		// The company is not put in the arguments bundle. After recreation only the no-argument
		// constructor runs, and the company returns through the saved selected-company id.
		this.selectedCompany = company;
		selectedContacts = new LinkedHashSet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.contact_contacts, container, false);
		
		return rootView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		final Activity activity = getActivity();
		
		// Load the data model.
		final ContactService contactStore = ((FWController) activity.getApplication()).getContactService();

		// Restore any previous selection.
		if (savedInstanceState != null) {
			// Overrides the constructor value, so the saved id decides the company after
			// recreation.
			selectedCompany = contactStore.findCompanyById(savedInstanceState.getString("selected-company"));
		}
		
		// Create the data model.
		List contacts = new ArrayList();
		if (selectedCompany != null) {
			
			// The company itself becomes the first row: a Contact with the company id, an empty
			// first name, the company name in the last-name slot and the location and address
			// last. The company flag lets saveSelection turn it back into a Company.
			Contact companyContact = new Contact(
					selectedCompany.getId(), 
					"",
					selectedCompany.getName(),
					null,
					"", 
					selectedCompany.getPhoneNumbers(),
					null, 
					selectedCompany.getEmailAddresses(), 
					selectedCompany.getLocation(),
					selectedCompany.getAddress());
			companyContact.setCompany(true);
			contacts.add(companyContact);
			// The company's own contacts follow the company row, so position 0 is always the
			// company.
			contacts.addAll(contactStore.getContactsOfCompany(selectedCompany));
		} else {
			contacts.addAll(contactStore.getContacts());
		}
		adapter = new ContactAdapter(this, getActivity(), contacts);
		
		// Init the list view.
		final View contactsList = getView().findViewWithTag("contactContactsList");
		listView = (ListView) contactsList;
		
		// Draw the contents of the list.
		listView.setAdapter(adapter);
		
		// Listen for select events.
		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The listener gets the same list the adapter was built from; it passes that list back to
		// the adapter after each click to redraw the rows.
		listView.setOnItemClickListener(new ContactItemClickListener(this, contacts));
				
		// Restore previous selection, fill list of selected contacts.
		if (savedInstanceState != null ) {
			
			// onSaveInstanceState always writes this key, possibly with an empty list. Ids missing
			// from the rebuilt list are skipped.
			List restoredItems = savedInstanceState.getStringArrayList("selected-contacts");
			for (Iterator i = restoredItems.iterator(); i.hasNext(); ) {
				
				String contactId = (String) i.next();
				
				Contact contact = findContact(contacts, contactId);
				if (contact == null) { continue; }
				
				// Select in the list.
				int selection = adapter.getPosition(contact);
				listView.setItemChecked(selection, true);
				
				// Adding in saved order rebuilds the set in the order it had before.
				selectContact(contact);
			}
		}
		
		// Init service views
		final TextView serviceTitle = (TextView) getView().findViewById(R.id.serviceTitle);
		serviceTitle.setText(R.string.contactServiceName);
		// The company name subtitle is only set on non-tablet devices.
		if (selectedCompany != null && !((FWController)getActivity().getApplication()).isScreenSmall()) {
			final TextView serviceSubTitle = (TextView) getView().findViewById(R.id.serviceSubTitle);
			serviceSubTitle.setText(selectedCompany.getName());
		}
		
		// Add the action bar.
		addActionFragment();
		// Runs after the restore because submitButton only exists once addActionFragment has run.
		// It starts enabled only if something is selected.
		updateSubmitButton();
		
		setHasOptionsMenu(true);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Store the selected company and contacts.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Store the company, if set.
		if (selectedCompany != null) {
			outState.putString("selected-company", selectedCompany.getId());
		}
		
		// Store the current selection.
		ArrayList restorables = new ArrayList();
		for (Iterator i = selectedContacts.iterator(); i.hasNext(); ) {
			Contact c = (Contact) i.next();
			// Only ids are saved, in set order, and onActivityCreated matches them against the
			// rebuilt list.
			restorables.add(c.getId());
		}
		outState.putStringArrayList("selected-contacts", restorables);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Add an action bar to the fragment.
	 */
	private void addActionFragment() {

		// ServiceActionManager is added as a fragment into a container of this fragment's own
		// layout; it replaces any action manager already in that container, e.g. a restored one.
		final ServiceActionManager actionManager = new ServiceActionManager();
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		// Add confirmation button.
		submitButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_complete");
		submitButton.setOnClickListener(new ContactSubmitClickListener(
				this));
		actionManager.addAction(new ImageButtonAction("selected", submitButton));
		
		transaction.replace(R.id.contact_contacts_list_container, actionManager);
		
		// Confirm the transaction.
		transaction.commit();
	}
	
	/**
	 * Hand the selected contacts to the activity.
	 * 
	 * @param view The clicked view.
	 */
	void submitSelection(View view) {
		
		final ContactManager activity = (ContactManager) getActivity();
		
		activity.saveSelection(selectedContacts);
	}
	
	/**
	 * Update the submit button to switch to the proper state.
	 */
	private void updateSubmitButton() {
		// Null while saved selections are restored, because addActionFragment runs later in
		// onActivityCreated.
		if (submitButton != null) {
			submitButton.setEnabled(!selectedContacts.isEmpty());
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_select, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Select all also checks the company row when one is shown, which saveSelection treats as
		// choosing the company.
		if (item.getItemId() == R.id.menu_contact_select_all) {

			// Select all contacts.
			for (int c = 0; c < adapter.getCount(); c++) {
				
				Contact contact = (Contact) adapter.getItem(c);
				if (contact == null) { continue; }
				
				// Select in the list.
				listView.setItemChecked(c, true);
				
				selectContact(contact);
			}
			return true;
		
		} else if (item.getItemId() == R.id.menu_contact_remove_all) {

			// deselect all available contacts.
			for (int c = 0; c < adapter.getCount(); c++) {
				
				Contact contact = (Contact) adapter.getItem(c);
				if (contact == null) { continue; }
				
				// Deselect in the list.
				listView.setItemChecked(c, false);
				
				deselectContact(contact);
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Find a contacts by id and return it.
	 * 
	 * @param items The list of contacts to consider.
	 * @param id The id of the contacts.
	 * @return The Contact or null if not found.
	 */
	private Contact findContact(List items, String id) {
		
		for (Iterator i = items.iterator(); i.hasNext(); ) {
			
			Contact candidate = (Contact) i.next();
			// Exact id match with equals; the first match is returned.
			if (candidate.getId().equals(id)) {
				return candidate;
			}
		}
		return null;
	}
	
	/**
	 * Toggle the selection of a single contact.
	 * 
	 * @param contact The contact to toggle.
	 * @return True if the contact is selected, false if deselected.
	 */
	public boolean toggleContact(Contact contact) {
		
		// Membership uses the set's equality for Contact.
		if (selectedContacts.contains(contact)) {
			
			deselectContact(contact);
			return false;
		} else {
			
			selectContact(contact);
			return true;
		}
	}
	
	/**
	 * Change the status to reflect a selected contact.
	 * 
	 * @param contact The contact to select.
	 */
	public void selectContact(Contact contact) {
		// Mark the selected contacts.
		selectedContacts.remove(contact);
		// Removing before adding moves an already selected contact to the end, so the set keeps
		// last-selected order.
		selectedContacts.add(contact);
		updateSubmitButton();
	}
	
	/**
	 * Change the status to reflect a deselected contact.
	 * 
	 * @param contact The contact to deselect.
	 */
	public void deselectContact(Contact contact) {
		// Removing an unselected contact changes nothing but still refreshes the button.
		selectedContacts.remove(contact);
		updateSubmitButton();
		
	}
}
