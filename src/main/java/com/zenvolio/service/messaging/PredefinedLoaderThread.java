package com.zenvolio.service.messaging;

/**
 * Background thread for reading the static messaging data.
 */
class PredefinedLoaderThread extends Thread {

   final MessagingService store;

   /**
    * Creates a new background thread
    * 
    * @param store the messaging store whose predefined messages are loaded
    */
   PredefinedLoaderThread(MessagingService store) {
      this.store = store;
   }

   /**
    * Reads the predefined messages.
    */
   public void run() {
      // Any exception is logged and swallowed here, so nothing propagates out of run() and the
      // thread just ends.
      try {
         this.store.loadPredefinedMessages();
      } catch (Exception e) {
         MessagingService.LOG.error("Exception when loading predefined message data", e);
      }
   }
}
