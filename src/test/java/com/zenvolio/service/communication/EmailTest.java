package com.zenvolio.service.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.email.EMailSender;
import com.zenvolio.service.startup.views.SendEMailStartupActivity;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Mail that the app sends (as reporting does with scanned documents) reaches the mail server of
 * the email settings (SMTP on 127.0.0.1:2525) with the terminal's subject and body. A file that
 * another app shares without a recipient goes to the configured recipient.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    final GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));

    @After
    public void stop() throws Exception {
        smtp.stop();
        AppStart.server.stop();
    }

    @Test
    public void mailReachesTheMailServer() throws Exception {
        smtp.start();
        AppStart.launch(30000);
        FWController app = FWController.getInstance();
        app.getEmailService().sendEmail(app, "Scan 1", "CMR of trip 42", null);
        runStartedServices(app);
        Driver.await(() -> smtp.getReceivedMessages().length == 1, 15000, "mail received");
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("office@localhost", mail.getAllRecipients()[0].toString());
        assertEquals("terminal@localhost", mail.getFrom()[0].toString());
        assertTrue(mail.getSubject(), mail.getSubject().startsWith("Documents of vehicle ") && mail.getSubject().endsWith(" Scan 1"));
        assertTrue(GreenMailUtil.getBody(mail).contains("CMR of trip 42"));

        File pod = new File(app.getCacheDir(), "pod.pdf");
        Files.write(pod.toPath(), "%PDF-1.4 proof of delivery".getBytes());
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pod));
        assertEquals(SendEMailStartupActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        Robolectric.buildActivity(SendEMailStartupActivity.class, share).create();
        runStartedServices(app);
        Driver.await(() -> smtp.getReceivedMessages().length == 2, 15000, "shared file mailed");
        assertEquals("office@localhost", smtp.getReceivedMessages()[1].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[1]).contains("pod.pdf"));

        Intent noRecipient = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_EMAIL, new String[0]).putExtra(Intent.EXTRA_TEXT, "Trip 43");
        Robolectric.buildService(EMailSender.class, noRecipient).create().startCommand(0, 1);
        Driver.await(() -> smtp.getReceivedMessages().length == 3, 15000, "mail without recipients sent to the configured one");
        assertEquals("office@localhost", smtp.getReceivedMessages()[2].getAllRecipients()[0].toString());
    }

    /** Android runs the services that the app starts (EMailSender); Robolectric only records them. */
    static void runStartedServices(FWController app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(EMailSender.class, started).create().startCommand(0, 1);
        }
    }
}
