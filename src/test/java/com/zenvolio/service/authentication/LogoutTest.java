package com.zenvolio.service.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.authentication.views.Login;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverLogsOut() throws Exception {
        Activity logoutScreen = Driver.openService(Driver.login(AppStart.launch(30000)), "logout");
        logoutScreen.getWindow().getDecorView().findViewWithTag("logout").performClick();
        Activity dialogHost = Driver.follow(logoutScreen, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Driver.follow(dialogHost, 10000) instanceof Login);
        assertFalse(FWController.getInstance().getAuthenticationService().hasLoggedInUsers());
    }
}
