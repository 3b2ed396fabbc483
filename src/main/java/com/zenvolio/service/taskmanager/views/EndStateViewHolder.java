package com.zenvolio.service.taskmanager.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the state text and icon views of one end-state row.
 */
class EndStateViewHolder {

    TextView stateText;
    ImageView stateIcon;
}
