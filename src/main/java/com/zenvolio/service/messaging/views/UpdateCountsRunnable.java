package com.zenvolio.service.messaging.views;

class UpdateCountsRunnable implements Runnable {
    final MessagingFragment2 owner;
    
    UpdateCountsRunnable(MessagingFragment2 aOwner) {
        owner = aOwner;
    }
    
    @Override
    public void run() {
        owner.updateCounts();
    }
}
