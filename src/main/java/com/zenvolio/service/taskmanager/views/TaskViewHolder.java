/*
 * Caches a task row's four child views so getView skips repeated tag lookups.
 */
package com.zenvolio.service.taskmanager.views;

import android.widget.ImageView;
import android.widget.TextView;

class TaskViewHolder {
	TextView titleView;
	TextView detailsView;
	ImageView statusIcon;
	ImageView attachmentIcon;
}
