/*
 * Holds the text view of one predefined message row for reuse.
 */
package com.zenvolio.service.messaging.views;

import android.widget.TextView;

class PredefinedMessageHolder {
    TextView text;
}
