package com.zenvolio.service.contact.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's child views, stored as the row tag, so reused rows skip findViewWithTag.
 */
class CompanyViewHolder {

	/**
	 * View with company name
	 */
	TextView nameText;
	
	/**
	 * Icon that shows whether the entry has been selected.
	 */
	ImageView selectionIcon;
}
