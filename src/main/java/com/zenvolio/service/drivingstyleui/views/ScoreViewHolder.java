/*
 * Holds one score row's child views, found once by tag, so recycled rows skip lookups.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.util.widget.GaugeView;

class ScoreViewHolder {
    TextView labelView;
    ImageView infoIcon;
    TextView  valueView;
    TextView  debugView;
    GaugeView gaugeView;
}
