/*
 * Binds each OutgoingMessage of the outbox to a messaging_listmessage row: the text, recipient
 * names from the messaging service, creation time, a status icon chosen by type and sent/read
 * flags, and an attachment marker. It reads its OutboxFragment's service, two-pane flag, selected
 * message and shared backgrounds to mark the selected row.
 */
package com.zenvolio.service.messaging.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.Date;
import java.util.List;

class OutboxAdapter extends ItemListAdapter
{
  final OutboxFragment outboxFragment;

  public OutboxAdapter(OutboxFragment outboxFragment, Context context, List items)
  {
    super(context, 0, items);
    this.outboxFragment = outboxFragment;
  }

  @Override
  public View getView(int position, View item, ViewGroup parent)
  {
    // Out-of-range positions and null items return the given view unchanged, without binding
    // anything.
    if (position < 0 || position > getCount())
    {
      return item;
    }
    final OutgoingMessage msg = (OutgoingMessage) getItem(position);
    if (msg == null)
    {
      return item;
    }

    OutboxViewHolder holder;
    // A row without a holder tag is inflated fresh and gets a new holder, so findViewById runs
    // once per inflated row; recycled rows reuse the cached views.
    if (item == null || item.getTag() == null)
    {
      LayoutInflater vi = (LayoutInflater) outboxFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      item = vi.inflate(R.layout.messaging_listmessage, null);

      holder = new OutboxViewHolder();
      holder.messageText = (TextView) item.findViewById(R.id.messageText);
      holder.messageTime = (TextView) item.findViewById(R.id.messageTime);
      holder.messageContact = (TextView) item.findViewById(R.id.messageContact);
      holder.messageStatus = (ImageView) item.findViewById(R.id.messageStatus);
      // The attachment icon is found by its view tag, not by id.
      holder.attachments = (ImageView) item.findViewWithTag("attachments");
      item.setTag(holder);
    }
    else
    {
      holder = (OutboxViewHolder) item.getTag();
    }

    holder.messageText.setText(msg.getMessage());
    holder.messageContact.setText(outboxFragment.messagingController.getRecipientsDisplayName(msg));
    holder.messageTime.setText(OutboxFragment.DATE_FORMAT.format(new Date(msg.getCreationTime())));
    
    
    // For type 1, a sent message shows the read or unread icon. For type 0, a sent message shows
    // the SMS icon. An unsent message of either type shows the sending icon. Any other type keeps
    // -1.
    int statusImage = -1;
    if (msg.getType() == 1)
    {
      if(msg.isSent())
      {
        statusImage = msg.isRead() ?  R.drawable.icon_msg_read : R.drawable.icon_msg_unread;
      }
      else
      {
        statusImage = R.drawable.icon_sms_sending;
        
      }
    }
    else if(msg.getType() == 0)
    {
      if(msg.isSent())
      {
        statusImage = R.drawable.icon_sms_unread;
      }
      else
      {
        statusImage = R.drawable.icon_sms_sending;
        
      }
    }
   
    holder.messageStatus.setImageResource(statusImage);
    
    if (msg.getAttachmentCount() > 0)
    {
      holder.attachments.setVisibility(View.VISIBLE);
    } 
    else
    {
      holder.attachments.setVisibility(View.GONE);
    }
    
    // The row background is set only in twoPane mode with a selection: selected when the message
    // equals the fragment's selectedMessage, normal otherwise.
    if(outboxFragment.twoPane && outboxFragment.selectedMessage != null)
    {
      if(outboxFragment.selectedMessage.equals(msg))
      {
        item.setBackground(outboxFragment.selectedBackground);
      }
      else
      {
        item.setBackground(outboxFragment.normalBackground);
      }
    }
    
    return item;
  }
}
