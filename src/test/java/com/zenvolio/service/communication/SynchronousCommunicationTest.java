package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.Driver;
import com.zenvolio.service.communication.device.Device;
import com.zenvolio.service.persist.DefaultPersistencyService;
import com.zenvolio.service.persist.PersistenceStore;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "sync" sending method (communication.paramCommunicationMethod): its sender thread ends when
 * stopped, and a packet that no device can take waits the retry interval between tries.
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
    public void stopEndsTheSenderAndAPacketWithoutDeviceWaitsBetweenTries() throws Exception {
        PersistenceStore store = new DefaultPersistencyService(ApplicationProvider.getApplicationContext(),
                PersistenceStore.class.getName());

        SynchronousCommunication idle = new SynchronousCommunication(new CommunicationService(), null, store);
        Thread thread = sender();
        Driver.await(() -> thread.getState() == Thread.State.WAITING, 5000, "sender waiting for data");
        idle.stop();
        thread.join(5000);
        assertFalse("sender still running after stop", thread.isAlive());

        AtomicInteger lookups = new AtomicInteger();
        CommunicationService noDevice = new CommunicationService() {
            @Override
            public synchronized Device findDeviceForProtocol(String url) {
                lookups.incrementAndGet();
                return null;
            }
        };
        store.put(CommunicationService.dataKey, new DataPacket("http", (short) 5, false, new byte[] {1, 2, 3}), true);
        SynchronousCommunication comm = new SynchronousCommunication(noDevice, null, store);
        Driver.await(() -> lookups.get() > 0, 5000, "first try");
        Thread.sleep(1000);
        comm.stop();
        assertEquals("device lookups in the second after the first", 1, lookups.get());
    }
}
