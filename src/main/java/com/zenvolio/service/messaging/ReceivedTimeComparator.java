/*
 * Orders OutgoingMessage objects newest first by getCreationTime; any other element type fails the
 * cast.
 */
package com.zenvolio.service.messaging;

import com.zenvolio.service.model.messaging.OutgoingMessage;

import java.util.Comparator;

/**
 * Compares outgoing messages by creation time. The later dates come first.
 */
class ReceivedTimeComparator implements Comparator {
	  final MessagingService store;

      ReceivedTimeComparator(MessagingService store) {
         this.store = store;
      }

      @Override
      public int compare(Object first, Object second) {
         // A later first message gives a positive difference and so -1: times 200 and 100 return
         // -1, putting 200 ahead, and equal times return 0.
         long difference = ((OutgoingMessage)first).getCreationTime() - ((OutgoingMessage)second).getCreationTime();
         if (difference < 0L) {
            return 1;
         } else {
            return difference > 0L?-1:0;
         }
      }

}
