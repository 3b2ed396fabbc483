/*
 * Caches one list row's time and text views; the adapter stores it as that row's tag.
 */
package com.zenvolio.service.drivingstyleevent.views;

import android.widget.TextView;

class EventViewHolder
{
    TextView timeView;
    TextView textView;
}
