package com.zenvolio.service.contact;

import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;

/**
 * During the selection process of an address you will be notified of the
 * selected addressee.
 * 
 */
public interface ContactSelectionListener {

	/**
	 * The selection was cancelled.
	 */
	void onSelectionCancelled();

	/**
	 * A company was selected as addressee.
	 * 
	 * @param company
	 *            company which was selected
	 * @param address
	 *            the address you selected for this company
	 */
	void onCompanySelected(Company company, Object address);

	/**
	 * A contact was selected as addressee.
	 * 
	 * @param contact
	 *            contact which was selected
	 * @param address
	 *            the address you selected for this contact
	 */
	void onContactSelected(Contact contact, Object address);
}
