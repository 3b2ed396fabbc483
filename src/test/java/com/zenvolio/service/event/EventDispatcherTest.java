package com.zenvolio.service.event;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events reach the observers registered for their type, also after an observer leaves in its own callback. */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void observerThatLeavesInItsCallbackStopsNoDelivery() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null); // the app's crash handler would end the test run
        final EventDispatcher dispatcher = new EventDispatcher();
        final CountDownLatch delivered = new CountDownLatch(2);
        dispatcher.addObserver(new EventObserver() {
            public void event(int eventType, Event event) {
                dispatcher.removeObserver(this);
            }
        }, new int[] { 7 });
        dispatcher.addObserver((type, event) -> delivered.countDown(), new int[] { 7 });
        dispatcher.postEvent(EventService.EVENT_CODE_10, null);
        dispatcher.postEvent(7, null);
        dispatcher.postEvent(7, null);
        assertTrue("both events delivered", delivered.await(5, TimeUnit.SECONDS));
    }
}
