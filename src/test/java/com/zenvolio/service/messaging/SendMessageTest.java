package com.zenvolio.service.messaging;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.views.NewMessageActivity;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.messaging.views.NewOperatorMessageActivity;
import com.zenvolio.service.reporting.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver writes a message to the back office and sends it; it reaches the server, whose receipt
 * marks it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void writtenMessageReachesTheServer() throws Exception {
        Activity screen = Driver.openService(Driver.login(AppStart.launch(30000)), "messaging");
        screen.findViewById(R.id.btnNewMessage).performClick();
        Screens.open(NewMessageActivity.class, 5000);
        NewOperatorMessageActivity editor = Screens.open(NewOperatorMessageActivity.class, 5000);
        EditText text = editor.findViewById(R.id.messagingNewMessageText);

        // Blank text cannot be sent.
        text.setText("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screens.button(editor, "validate").isEnabled());

        text.setText("On my way\nETA 10:30");
        Screens.press(editor, "validate");
        InboxTest.awaitFrame("\"text-message\"", "\"content\":\"On my way ETA 10:30\"");

        // The server's receipt marks it sent in the outbox.
        MessagingService messaging = FWController.getInstance().getMessagingService();
        OutgoingMessage sent = (OutgoingMessage) messaging.getOutgoingMessages().get(0);
        assertFalse(sent.isSent());
        AppStart.server.send(2, "{\"text-message-status-update\":{\"messageId\":\"" + sent.getId()
                + "\",\"statusCode\":\"DELIVERED\",\"timestamp\":\"2026-01-01 08:01:00\"}}");
        Driver.await(() -> messaging.findOutgoingMessage(sent.getId()).isSent(), 10000, "message marked sent");
        assertFalse(messaging.findOutgoingMessage(sent.getId()).hasError());
    }
}
