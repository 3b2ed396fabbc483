package com.zenvolio.service.taskmanager;

import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.reporting.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A started task ends Failed (through the fail activity ACTTKFAIL) and the server receives that state. */
@RunWith(RobolectricTestRunner.class)
public class TaskFailedTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void taskEndsFailed() throws Exception {
        // The chooser lists Succeeded, Failed, Cancelled.
        Screens.tapRow(TaskJobsTest.startTask(), R.id.taskmanagerEndStateList, 1);
        TaskJobsTest.awaitFrame(TaskJobsTest.state("K1", "FAILED"));
    }
}
