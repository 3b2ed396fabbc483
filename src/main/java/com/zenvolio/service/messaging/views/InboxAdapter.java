/*
 * Builds the Inbox list rows from IncomingMessage items, reusing recycled rows through an
 * InboxItemHolder kept in the row's tag. Each row shows the message text, the sender name from the
 * owning fragment's messaging service, and the formatted receive time. It also shows a status icon
 * chosen from the type and the read and replied flags, and an attachment marker. In two-pane mode
 * with a selection, the row background also marks the selected message, using the drawables the
 * fragment loaded.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.Date;
import java.util.List;

class InboxAdapter extends ItemListAdapter {
    final InboxFragment owner;
    private final LayoutInflater inflater;

    public InboxAdapter(InboxFragment aOwner, Context context, List<IncomingMessage> messages) {
        super(context, 0, messages);
        owner = aOwner;
        // The inflater comes from the owner's activity, so the fragment must already be attached
        // when the adapter is built.
        inflater = (LayoutInflater) aOwner.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 0 || position > getCount()) {
            return convertView;
        }
        IncomingMessage message = (IncomingMessage) getItem(position);
        if (message == null) {
            return convertView;
        }
        View theRow = convertView;
        InboxItemHolder holder = null;
        // A new row is inflated when there is nothing to recycle or the recycled view has no
        // holder tag, so the child-view lookups run once per row rather than on every bind.
        if (theRow == null || theRow.getTag() == null) {
            theRow = inflater.inflate(R.layout.messaging_listmessage, null);
            holder = new InboxItemHolder();
            holder.messageText = (TextView) theRow.findViewById(R.id.messageText);
            holder.timeText = (TextView) theRow.findViewById(R.id.messageTime);
            holder.contactText = (TextView) theRow.findViewById(R.id.messageContact);
            holder.statusIcon = (ImageView) theRow.findViewById(R.id.messageStatus);
            holder.attachmentIcon = (ImageView) theRow.findViewWithTag("attachments");
            theRow.setTag(holder);
        } else {
            holder = (InboxItemHolder) theRow.getTag();
        }
        holder.messageText.setText(message.getMessage());
        holder.contactText.setText(owner.messageController.getSenderDisplayName(message));
        holder.timeText.setText(InboxFragment.dateFormat.format(new Date(message.getReceiveTime())));
        // Type 1 with a destination gets a request icon. Type 1 without one, and type 0, get an
        // unread, read or replied icon; e.g. a read, replied type 0 message gets icon_sms_replied.
        // Other types leave the value at -1.
        int drawable = -1;
        if (message.getType() == 1) {
            if (message.getDestination() != null) {
                drawable = message.isRead() ? R.drawable.icon_nav_request_read : R.drawable.icon_nav_request_unread; 
            } else {
                drawable = message.isRead() ? (message.isReplied() ? R.drawable.icon_msg_replied : R.drawable.icon_msg_read) : R.drawable.icon_msg_unread;
            }
        } else
        if (message.getType() == 0){
            drawable = message.isRead() ? (message.isReplied() ? R.drawable.icon_sms_replied : R.drawable.icon_sms_read) : R.drawable.icon_sms_unread;
        }
        holder.statusIcon.setImageResource(drawable);
        if (message.getAttachmentCount() > 0) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
        }
        if (owner.twoPane && owner.selectedMessage != null) {
            if (owner.selectedMessage.equals(message)) {
                theRow.setBackground(owner.selectedBackground);
            } else {
                theRow.setBackground(owner.normalBackground);
            }
        }
        return theRow;
    }
}
