package com.zenvolio.service.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.views.Login;
import com.zenvolio.service.util.dialog.AlertDialogFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver logs in with the credentials that the server synced; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverLogsIn() throws Exception {
        Activity login = AppStart.launch(30000);
        assertTrue(login instanceof Login);
        Driver.syncUser(Driver.USER_ID, Driver.USERNAME, Driver.PASSWORD);
        Driver.typeAndPressLogin(login, Driver.USERNAME, "wrong");
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(R.string.authenticationLoginError, shadowOf(app).getNextStartedActivity().getIntExtra(AlertDialogFragment.MESSAGE, 0));
        AuthenticationService auth = FWController.getInstance().getAuthenticationService();
        assertFalse(auth.hasLoggedInUsers());

        Driver.login(login);
        assertEquals(Driver.USER_ID, auth.getDriver().getId());
    }
}
