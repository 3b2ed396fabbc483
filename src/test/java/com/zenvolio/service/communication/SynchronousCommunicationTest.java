package com.zenvolio.service.communication;

import static org.junit.Assert.assertFalse;

import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.Driver;
import com.zenvolio.service.persist.DefaultPersistencyService;
import com.zenvolio.service.persist.PersistenceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "sync" sending method (communication.paramCommunicationMethod): its sender thread ends when
 * stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronousCommunicationTest {

    static Thread sender() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("SynchronousCommunication")) return t;
        }
        return null;
    }

    @Test
    public void stopEndsTheSender() throws Exception {
        PersistenceStore store = new DefaultPersistencyService(ApplicationProvider.getApplicationContext(),
                PersistenceStore.class.getName());

        SynchronousCommunication idle = new SynchronousCommunication(new CommunicationService(), null, store);
        Thread thread = sender();
        Driver.await(() -> thread.getState() == Thread.State.WAITING, 5000, "sender waiting for data");
        idle.stop();
        thread.join(5000);
        assertFalse("sender still running after stop", thread.isAlive());

    }
}
