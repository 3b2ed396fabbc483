package com.zenvolio.service.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import androidx.test.core.app.ApplicationProvider;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.Driver;
import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.views.ContactManager;
import com.zenvolio.service.messaging.OutgoingMessageQueue;
import com.zenvolio.service.messaging.Recipient;
import com.zenvolio.service.messaging.views.NewMessageActivity;
import com.zenvolio.service.messaging.views.NewOperatorMessageActivity;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.reporting.Screens;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the external source set, the app loads companies and contacts from the update URL; the
 * driver picks a company, then one of its contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSourceTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
        AppStart.prepare = null;
    }

    @Test
    public void companyContactIsPicked() throws Exception {
        AppStart.prepare = s -> {
            s.put("/contacts/companies.json", "{\"companies\":[{\"id\":\"K2\",\"name\":\"Zeeland Freight\"},{\"id\":\"K1\",\"name\":\"Acme Depot\"}]}");
            s.put("/contacts/contacts.json", "{\"contacts\":[{\"id\":\"C1\",\"companyID\":\"K1\",\"firstName\":\"Piet\",\"userName\":\"psmit\",\"emailAddress\":\"piet@acme.example\"},"
                    + "{\"id\":\"C2\",\"companyID\":\"K2\",\"firstName\":\"Anna\",\"userName\":\"abos\"}]}");
            ApplicationProvider.getApplicationContext().getSharedPreferences("contact", Context.MODE_PRIVATE).edit()
                    .putString("paramUseExternalSource", "true").commit();
        };
        Activity switcher = Driver.login(AppStart.launch(30000));
        ContactService contacts = FWController.getInstance().getContactService();
        Driver.await(() -> contacts.hasContactsOfType(3), 20000, "contacts loaded");
        Driver.openService(switcher, "messaging").findViewById(R.id.btnNewMessage).performClick();
        Screens.open(NewMessageActivity.class, 5000);
        NewOperatorMessageActivity editor = Screens.open(NewOperatorMessageActivity.class, 5000);
        editor.findViewById(R.id.messagingRecipients).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        ContactManager picker = Screens.open(ContactManager.class, 5000);
        ListView companies = (ListView) picker.getWindow().getDecorView().findViewWithTag("contactCompaniesList");
        assertEquals(2, companies.getCount());
        companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted by name: Acme Depot, whose own row comes before its contact Piet.
        ListView people = (ListView) picker.getWindow().getDecorView().findViewWithTag("contactContactsList");
        people.performItemClick(people.getAdapter().getView(1, null, people), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.press(picker, "selected");
        assertEquals("psmit", ((Recipient) OutgoingMessageQueue.getInstance().getRecipients().get(0)).getValue());

        // Picking by e-mail, Acme Depot is listed through Piet though it has no e-mail itself.
        contacts.startSelection(OutgoingMessageQueue.getInstance(), ContactService.TYPE_EMAIL);
        Company acme = (Company) contacts.getCompanies().get(0);
        contacts.selectCompany(acme);
        assertEquals("Acme Depot", ((Recipient) OutgoingMessageQueue.getInstance().getRecipients().get(1)).getName());
    }
}
