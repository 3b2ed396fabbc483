/*
 * A `Runnable` for the UI thread that loads a readings list into the fragment's adapter and shows
 * the newest reading time as the reference time.
 */
package com.zenvolio.service.temperatureui.views;

import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.model.temperature.TemperatureData;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Updates the temperature list and the reference time with the given readings.
 *
 */
class TemperatureUpdater implements Runnable {

    final List temperatures;
    final TemperatureFragment fragment;

    TemperatureUpdater(TemperatureFragment fragment, List temperatures) {
        this.fragment = fragment;
        this.temperatures = temperatures;
    }

    @Override
    public void run() {

        // Starts at -1 and keeps the largest timestamp; for example, timestamps 0, 1500 and 900
        // give 1500. An empty list, or timestamps all below 0, leaves -1 and shows the no-data
        // text.
        long time = -1;
        TemperatureData t;
        for (Iterator it = temperatures.iterator(); it.hasNext();) {
            t = (TemperatureData) it.next();
            if (time < t.getTimestamp()) {
                time = t.getTimestamp();
            }
        }

        fragment.adapter.updateItems(temperatures);
        fragment.referenceTimeLayout.setVisibility(View.VISIBLE);
        if (time != -1) {
        	// The timestamp is read by `Date` as milliseconds since the epoch.
        	fragment.referenceTimeValue.setText(fragment.dateFormat.format(new Date(time)));
        } else {
            fragment.referenceTimeValue.setText(R.string.dsReferenceNoData);
        }
    }
}
