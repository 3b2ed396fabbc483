/*
 * Handles the positive button of the clear-outbox confirmation dialog by asking the outbox
 * fragment's messaging service to clear the outgoing messages.
 */
package com.zenvolio.service.messaging.views;

import android.content.DialogInterface;

class ClearOutboxDialogListener implements DialogInterface.OnClickListener
{
  final OutboxFragment outboxFragment;
  
  ClearOutboxDialogListener(OutboxFragment outboxFragment)
  {
    this.outboxFragment = outboxFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    outboxFragment.messagingController.clearOutgoingMessages();
  }
}
