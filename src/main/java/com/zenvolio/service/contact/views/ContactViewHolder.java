package com.zenvolio.service.contact.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's child views, stored as the row tag, so reused rows skip lookups.
 */
class ContactViewHolder {

	/**
	 * View with contact name
	 */
	TextView nameText;
	
	/**
	 * Icon that shows whether the contact has been selected.
	 */
	ImageView selectionIcon;
}
