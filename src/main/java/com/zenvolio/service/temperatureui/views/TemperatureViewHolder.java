/*
 * Caches a row's label and value text views to avoid repeated lookups.
 */
package com.zenvolio.service.temperatureui.views;

import android.widget.TextView;

class TemperatureViewHolder {

    TextView label;

    TextView value;

}
