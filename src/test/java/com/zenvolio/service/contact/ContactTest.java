package com.zenvolio.service.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.views.ContactManager;
import com.zenvolio.service.messaging.views.NewMessageActivity;
import com.zenvolio.service.messaging.views.NewOperatorMessageActivity;
import com.zenvolio.service.reporting.Screens;
import fleet.server.FleetServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server syncs the CONTACTS list; writing a message, the driver picks a contact from the
 * contact screen and the message goes to that contact's user name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void pickedContactReceivesTheMessage() throws Exception {
        Activity switcher = Driver.login(AppStart.launch(30000));
        Driver.syncList("CONTACTS", "{\"contacts\":[{\"id\":\"C2\",\"firstName\":\"Piet\",\"lastName\":\"Smit\","
                + "\"userName\":\"psmit\"},{\"id\":\"C1\",\"firstName\":\"Anna\",\"lastName\":\"Bos\",\"userName\":\"abos\"},"
                + "{\"id\":\"C3\",\"firstName\":\"Kees\",\"phoneNumber\":\"+31612345678\"}]}");
        Driver.openService(switcher, "messaging").findViewById(R.id.btnNewMessage).performClick();
        Screens.open(NewMessageActivity.class, 5000);
        NewOperatorMessageActivity editor = Screens.open(NewOperatorMessageActivity.class, 5000);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recipientsContainer).getVisibility());
        TextView to = editor.findViewById(R.id.messagingRecipients);
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // Only contacts with a user name, sorted by first name.
        ContactManager picker = Screens.open(ContactManager.class, 5000);
        ListView list = (ListView) picker.getWindow().getDecorView().findViewWithTag("contactContactsList");
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.press(picker, "selected");
        assertEquals("Piet Smit", to.getText().toString());

        ((TextView) editor.findViewById(R.id.messagingNewMessageText)).setText("Load ready");
        Screens.press(editor, "validate");
        FleetServer server = AppStart.server;
        Driver.await(() -> server.messages().stream().anyMatch(m -> m.type == 2
                && m.text().contains("\"receiver\":[{\"code\":\"psmit\",\"entity\":\"User\"}]")), 10000, "message to psmit");
    }
}
