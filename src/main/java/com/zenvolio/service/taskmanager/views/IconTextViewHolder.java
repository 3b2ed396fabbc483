package com.zenvolio.service.taskmanager.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain holder for the text view and icon view of one list row.
 */
class IconTextViewHolder {
    TextView text;
    ImageView icon;
}
