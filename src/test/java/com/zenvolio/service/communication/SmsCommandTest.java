package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.model.sms.Sms;
import com.zenvolio.service.sms.SmsQueue;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Commands by SMS (SMS_RECEIVED): the location asked for ("r_loc") and settings read and changed
 * ("get,section.param" / "set,section.param,value"), each answered by SMS to the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {

    static final String SENDER = "+32470123456";

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    /** An SMS-DELIVER PDU (3GPP) from sender with the text in UCS-2. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = sender.replace("+", "");
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] stamp = {0x62, 0x10, 0x10, (byte) 0x80, 0x00, 0x00, 0x00}; // 2026-01-01 08:00:00
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Delivers the SMS as the system does, holding BROADCAST_SMS. */
    static void receive(String sender, String text) {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.BROADCAST_SMS);
        ApplicationProvider.getApplicationContext().sendBroadcast(sms(sender, text));
    }

    static Intent sms(String sender, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(sender, text)});
        sms.putExtra("format", "3gpp");
        return sms;
    }

    /** Waits for the SMS that the app sends, returns its text, and reports it sent (as the radio does). */
    static ShadowSmsManager.TextSmsParams awaitSent(String startsWith) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Driver.await(() -> sms.getLastSentTextMessageParams() != null
                && sms.getLastSentTextMessageParams().getText().startsWith(startsWith), 10000, "SMS " + startsWith);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        sent.getSentIntent().send(ApplicationProvider.getApplicationContext(), Activity.RESULT_OK, null);
        return sent;
    }

    @Test
    public void smsCommandsAreAnsweredBySms() throws Exception {
        AppStart.launch(30000);
        Gps.fix(50.96315, 5.50412, 0);
        Driver.await(() -> !ServerLinkTest.framesWith(0, "1;18;550412;5096315;").isEmpty(), 10000, "GPS fix taken");

        receive(SENDER, "r_loc");
        ShadowSmsManager.TextSmsParams location = awaitSent("1;");
        assertEquals(SENDER, location.getDestinationAddress());
        assertTrue(location.getText(), location.getText().startsWith("1;550412;5096315;moving=false;spd=0"));

        // The same broadcast from a sender without BROADCAST_SMS (another app) is no SMS.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).denyPermissions(Manifest.permission.BROADCAST_SMS);
        ApplicationProvider.getApplicationContext().sendBroadcast(sms(SENDER, "set,tracing.paramSendFreqStandby,700000"));
        receive(SENDER, "get,tracing.paramSendFreqStandby");
        assertEquals("CNF:get,tracing.paramSendFreqStandby=900000#", awaitSent("CNF:get").getText());

        receive(SENDER, "set,tracing.paramSendFreqStandby,600000");
        assertEquals("CNF:set,tracing.paramSendFreqStandby=600000#updated=true", awaitSent("CNF:set").getText());
        assertEquals("600000", ApplicationProvider.getApplicationContext()
                .getSharedPreferences("tracing", Context.MODE_PRIVATE).getString("paramSendFreqStandby", null));

        // An SMS queued without an id leaves the queue once sent, so the next one goes out.
        SmsQueue queue = (SmsQueue) shadowOf((Application) ApplicationProvider.getApplicationContext())
                .getReceiversForIntent(new Intent("SMS_SENT")).get(0);
        Field senderThread = queue.getClass().getDeclaredField("senderThread");
        senderThread.setAccessible(true);
        Thread sender = (Thread) senderThread.get(queue);
        for (String text : List.of("First without id", "Second without id")) {
            // Queued once the sender waits: a wake while an SMS is out would hold it back for the retry delay.
            shadowOf(Looper.getMainLooper()).idle();
            Driver.await(() -> sender.getState() == Thread.State.WAITING, 30000, "SMS sender waiting");
            queue.enqueue(new Sms(SENDER, text), true);
            awaitSent(text);
        }
    }
}
