package com.zenvolio.service.persist;

import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

/**
 * Timer listener that makes every instance of the DefaultPersistencyService class write its
 * pending keys.
 */
class PersistencyTimerListener implements TimerListener {
    final DefaultPersistencyService service;

    /**
     * Constructor
     */
    PersistencyTimerListener(DefaultPersistencyService service) {
        this.service = service;
    }

    /**
     * Make persistence instances persist their pending keys every time this method is called.
     */
    @Override
    public void timerUpdate(ManagedTimer timer) {
        for (int i = 0; i < DefaultPersistencyService.instances.size(); i++) {
            DefaultPersistencyService service = (DefaultPersistencyService) DefaultPersistencyService.instances
                .get(i);
            service.writePendingKeys();
        }
    }
}
