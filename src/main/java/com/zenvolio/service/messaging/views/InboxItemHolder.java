/*
 * Caches the child views of one Inbox row; InboxAdapter stores it as the row tag.
 */
package com.zenvolio.service.messaging.views;

import android.widget.ImageView;
import android.widget.TextView;

class InboxItemHolder {
    TextView messageText;    
    TextView timeText;
    TextView contactText;
    ImageView statusIcon;
    ImageView attachmentIcon;
}
