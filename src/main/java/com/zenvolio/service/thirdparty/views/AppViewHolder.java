/*
 * Holds one grid cell's icon and label views for AppGridAdapter to reuse.
 */
package com.zenvolio.service.thirdparty.views;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	ImageView icon;
	TextView label;
}
