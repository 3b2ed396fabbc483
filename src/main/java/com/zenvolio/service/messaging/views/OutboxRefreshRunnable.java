/*
 * Runs on the UI thread with the list passed to onOutgoingMessagesChanged, replacing the adapter's
 * items and recounting the outbox title.
 */
package com.zenvolio.service.messaging.views;

import java.util.List;

class OutboxRefreshRunnable implements Runnable
{
  final OutboxFragment outboxFragment;
  final List messages;
  
  OutboxRefreshRunnable(OutboxFragment outboxFragment, List messages)
  {
    this.outboxFragment = outboxFragment;
    this.messages = messages;
  }

  @Override
  public void run()
  {
    outboxFragment.adapter.setItems(messages);
    outboxFragment.updateTitle();
  }
}
