/*
 * Holds a chooser row's label and icon views, cached in the row's tag.
 */
package com.zenvolio.service.navigation.views;

import android.widget.ImageView;
import android.widget.TextView;

class NavigationEntryHolder {

    TextView label;
    ImageView icon;
}
