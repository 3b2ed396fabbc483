package com.zenvolio.service.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.zenvolio.service.AppStart;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.views.CaptureSignatureActivity;
import com.zenvolio.service.reporting.Screens;
import com.zenvolio.service.reporting.views.QuestionCaptureActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import fleet.server.FleetServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver answers a report's picture question with a photo from the gallery and its signature
 * question on the signature pad; when the report is done, both captures are uploaded to the
 * server's capture endpoint, under the store id that the report names.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @After
    public void stopServer() throws Exception {
        AppStart.server.stop();
    }

    @Test
    public void photoAndSignatureReachTheServer() throws Exception {
        Activity login = AppStart.launch(30000);
        Screens.syncQuestionnaires(Screens.questionPath("QP-LI", "ACTLI", "SUCCEED",
                Screens.question("PHOTO", "picture", "Photo of the load", "\"topLevel\":true"),
                Screens.question("SIGN", "signature", "Signature", "\"topLevel\":true")));
        Screens.login(login);

        // the photo: the picture screen opens the gallery's picker, the driver picks a picture
        QuestionListActivity list = Screens.open(QuestionListActivity.class, 15000);
        Screens.tapRow(list, R.id.reportingList, 0);
        QuestionCaptureActivity photo = Screens.open(QuestionCaptureActivity.class, 5000);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, Screens.requested(photo).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/41");
        byte[] jpeg = picture();
        shadowOf(photo.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        Screens.result(photo, Activity.RESULT_OK, new Intent().setData(picked));
        Screens.press(photo, "validate");

        // the signature: the pad opens, the driver signs and saves
        Screens.tapRow(Screens.open(QuestionListActivity.class, 5000), R.id.reportingList, 1);
        QuestionCaptureActivity signature = Screens.open(QuestionCaptureActivity.class, 5000);
        CaptureSignatureActivity pad = Screens.open(CaptureSignatureActivity.class, 5000);
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.save_button).performClick();
        Screens.result(signature, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        Screens.press(signature, "validate");
        Screens.press(Screens.open(QuestionListActivity.class, 5000), "validate");

        String report = Screens.awaitReport("QP-LI", 10000);
        Set<String> stores = new HashSet<>();
        for (FleetServer.Request r : awaitUploads(2, 15000)) stores.add(r.headers.getFirst("Bep-rid"));
        assertEquals(2, stores.size());
        // numRef counts what is still in the store when the report is built; the upload thread,
        // woken when the store closes, may already have sent and removed it, so only refs are read
        for (String store : stores) assertTrue(report, report.contains("{\"ref\":\"" + store + "\"\\, \"numRef\":"));
    }

    /** A picture in the gallery (a JPEG). */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A stroke across the pad, as a finger draws it. */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 40 + (i % 3) * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the uploads of captures (POSTs to the capture endpoint) to reach the server. */
    static List<FleetServer.Request> awaitUploads(int count, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<FleetServer.Request> uploads = new ArrayList<>();
        while (System.currentTimeMillis() < deadline) {
            uploads.clear();
            for (FleetServer.Request r : AppStart.server.requests()) {
                if ("POST".equals(r.method) && r.path.startsWith("/capture/upload")) uploads.add(r);
            }
            if (uploads.size() >= count) return uploads;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError(uploads.size() + " of " + count + " captures uploaded");
    }
}
