/*
 * Handles a row click in the outbox list: it stores the clicked message as the fragment's
 * selection, marks the row view selected, and asks the fragment to show that message's detail.
 */
package com.zenvolio.service.messaging.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.messaging.OutgoingMessage;

class OutboxItemClickListener implements AdapterView.OnItemClickListener
{
  final OutboxFragment outboxFragment;

  OutboxItemClickListener(OutboxFragment outboxFragment)
  {
    this.outboxFragment = outboxFragment;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    OutgoingMessage selected = (OutgoingMessage) parent.getItemAtPosition(position);
    
    // remember the selection
    outboxFragment.selectedMessage = selected;
    view.setSelected(true);
    
    outboxFragment.showDetail(selected);
  }
}
