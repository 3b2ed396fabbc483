/*
 * Caches the four child views of a location row so the adapter can rebind them without searching
 * again.
 */
package com.zenvolio.service.taskmanager.views;

import android.widget.ImageView;
import android.widget.TextView;

class LocationViewHolder {
	TextView				nameText;
	TextView	detailsText;
	ImageView				statusIcon;
	ImageView				attachmentsIcon;
}
