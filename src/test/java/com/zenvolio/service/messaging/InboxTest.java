package com.zenvolio.service.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import fleet.server.FleetServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * A text message from the server (type 2 frame) is shown in the inbox; once the driver opens it,
 * the server learns it was read. The same message sent again is kept once. Back from the message
 * shows the inbox again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InboxTest.FragmentBack.class)
public class InboxTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    static String message(String id, String content) {
        return "{\"text-message\":{\"messageId\":\"" + id + "\",\"content\":\"" + content
                + "\",\"sent\":\"2026-01-01 08:00:00\",\"sender\":{\"id\":\"OPS\"}}}";
    }

    /** Waits for the device's type 2 frame that contains both texts. */
    static void awaitFrame(String a, String b) throws Exception {
        Driver.await(() -> AppStart.server.messages().stream().anyMatch(m -> m.type == 2
                && m.text().contains(a) && m.text().contains(b)), 10000, a + " " + b);
    }

    @Test
    public void messageIsShownAndReportedRead() throws Exception {
        Activity screen = Driver.openService(Driver.login(AppStart.launch(30000)), "messaging");
        FleetServer server = AppStart.server;
        server.send(2, message("M-1", "Please call the office"));
        awaitFrame("\"M-1\"", "DELIVERED");
        int seq = server.send(2, message("M-1", "Please call the office"));
        Driver.await(() -> server.acks().contains(seq), 10000, "ACK of the repeated message");

        screen.findViewById(R.id.btnInbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> inbox = screen.getWindow().getDecorView().findViewWithTag("messagingInboxList");
        assertEquals(1, inbox.getCount());
        assertTrue(AppStart.texts(inbox.getChildAt(0)).contains("Please call the office"));
        inbox.performItemClick(inbox.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please call the office", ((TextView) screen.findViewById(R.id.messagingMessage)).getText().toString());
        awaitFrame("\"M-1\"", "\"READ\"");
        assertEquals(0, FWController.getInstance().getMessagingService().countUnreadMessages());

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, screen.findViewById(R.id.messagingMessage));
        assertEquals(1, ((AdapterView<?>) screen.getWindow().getDecorView().findViewWithTag("messagingInboxList")).getCount());
    }

    /** Robolectric's Activity.onBackPressed only finishes; Android's pops the fragment back stack first. */
    @Implements(Activity.class)
    public static class FragmentBack extends ShadowActivity {
        @RealObject Activity activity;

        @Implementation
        protected void onBackPressed() {
            if (!activity.getFragmentManager().popBackStackImmediate()) activity.finish();
        }
    }
}
