package com.zenvolio.service.taskmanager.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the name, details, status icon and attachments icon views of one trip row.
 */
class TripEntryViewHolder {

    TextView tripText;
    TextView tripDetails;
    ImageView statusIcon;
    ImageView attachmentsIcon;
}
