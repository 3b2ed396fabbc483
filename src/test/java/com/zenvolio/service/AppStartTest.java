package com.zenvolio.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.zenvolio.service.authentication.views.Login;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app comes up from the manifest's launcher to the login screen, as README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void startsToTheLoginScreen() throws Exception {
        Activity shown = AppStart.launch(30000);
        assertTrue(FWController.getInstance().isFrameworkStarted());
        assertTrue("shown: " + shown, shown instanceof Login);
    }
}
