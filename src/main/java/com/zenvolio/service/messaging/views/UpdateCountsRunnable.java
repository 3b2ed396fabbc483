/*
 * Calls updateCounts on its owning MessagingMainFragment when run, so the call can be posted as a
 * task.
 */
package com.zenvolio.service.messaging.views;

class UpdateCountsRunnable implements Runnable {
    final MessagingMainFragment owner;
    
    UpdateCountsRunnable(MessagingMainFragment aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void run() {
        owner.updateCounts();
    }
}
