/*
 * Orders incoming messages newest first by receive time, casting both raw arguments to
 * IncomingMessage.
 */
package com.zenvolio.service.messaging;

import com.zenvolio.service.model.messaging.IncomingMessage;

import java.util.Comparator;

/**
 * Sorts incoming messages by receive time, newest first.
 */
class IncomingMessageComparator implements Comparator
{
  final MessagingService service;

  IncomingMessageComparator(MessagingService host)
  {
    this.service = host;
  }

  @Override
  public int compare(Object message1, Object message2)
  {
    long res = ((IncomingMessage) message1).getReceiveTime()
        - ((IncomingMessage) message2).getReceiveTime();
    // A negative difference means message1 arrived earlier, so returning 1 sorts it after; e.g.
    // times 5 and 9 give -4, returning 1.
    if (res < 0)
    {
      return 1;
    }
    else if (res > 0)
    {
      return -1;
    }
    else
    {
      return 0;
    }
  }
}
