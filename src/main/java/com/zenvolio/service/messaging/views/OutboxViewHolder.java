/*
 * Holds a list row's child views in the row's tag, so OutboxAdapter can skip repeated lookups.
 */
package com.zenvolio.service.messaging.views;

import android.widget.ImageView;
import android.widget.TextView;

class OutboxViewHolder
{
  TextView messageText;
  TextView messageTime;
  TextView messageContact;
  ImageView messageStatus;
  ImageView attachments;
}
