package com.zenvolio.service.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.adapter.implementations.AndroidNFC;
import com.zenvolio.service.service.views.ServiceSwitcher;
import nfc.reader.MifareCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver holds a card to the terminal's NFC reader: Android hands the tag to the activity that
 * the manifest registers for TAG_DISCOVERED, which reads the card's id as an iButton key; the key
 * that the server's USER_KEYS list gives the driver logs the driver in, an unknown card is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void driverLogsInWithCard() throws Exception {
        Driver.set("authentication", "paramAuthenticateIButtonEvent", "true");
        Driver.set("authentication", "paramIButtonAuthentication", "true");
        Activity login = AppStart.launch(30000);
        Driver.syncUser(Driver.USER_ID, Driver.USERNAME, Driver.PASSWORD);
        // Card UID 12 34 56 78: AndroidNFC reads it from block 0 as the key 000078563412.
        Driver.syncList("USER_KEYS", "{\"user-key\":[{\"user\":\"" + Driver.USER_ID + "\",\"key\":\"000078563412\"}]}");
        AuthenticationService auth = FWController.getInstance().getAuthenticationService();
        Driver.await(() -> auth.findUserByIButtonKey("000078563412") != null, 15000, "USER_KEYS synced");

        new MifareCard(new byte[] {0x0A, 0x0B, 0x0C, 0x0D}).tap(ApplicationProvider.getApplicationContext());
        assertEquals(AndroidNFC.class, Driver.follow(login, 3000).getClass());
        new MifareCard(new byte[] {0x12, 0x34, 0x56, 0x78}).tap(ApplicationProvider.getApplicationContext());
        assertEquals(ServiceSwitcher.class, Driver.follow(login, 15000).getClass());
        assertEquals(Driver.USER_ID, auth.getDriver().getId());
        // The events are handled in order: the unknown card's came first and made no user.
        assertNull(auth.findUserById("00000D0C0B0A"));
        assertEquals(1, auth.getLoggedInUsers().size());

        // With passenger registration, a second card logs a passenger in beside the driver.
        Driver.set("authentication", "paramPassengerRegistration", "true");
        Driver.syncList("USER_KEYS", "{\"user-key\":[{\"user\":\"" + Driver.USER_ID + "\",\"key\":\"000078563412\"},"
                + "{\"user\":\"PASSENGER\",\"key\":\"000001020304\"}]}");
        Driver.await(() -> auth.findUserByIButtonKey("000001020304") != null, 15000, "passenger key synced");
        new MifareCard(new byte[] {0x04, 0x03, 0x02, 0x01}).tap(ApplicationProvider.getApplicationContext());
        Driver.follow(login, 15000);
        assertEquals(2, auth.getLoggedInUsers().size());
        assertEquals(Driver.USER_ID, auth.getDriver().getId());
    }
}
