package io.gallero.sdk.ui_v2.document

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The cropping screen opened on a stored page. The licence core refuses every key, so the
 * cropping view model reports the unlicensed edge detection and the screen ends as failed, its
 * result naming the document, the page and the error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CroppingActivityTest {

    @Test
    fun endsWithTheLicenceError() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertFalse(GalleroSDKInitializer().initialize(app).isValid)
        val document = DocumentApi(app).createDocument()
        val page = document.addImagePage(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888))

        // The screen's progress indicator animates for ever: frames come only as the test moves
        // the clock on.
        ShadowChoreographer.setPaused(true)
        @Suppress("DEPRECATION")
        val intent = CroppingActivity.createIntent(app, CroppingConfiguration(documentUuid = document.uuid, pageUuid = page.uuid))
        val activity = Robolectric.buildActivity(CroppingActivity::class.java, intent).setup().get()

        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertTrue("the cropping screen did not finish", activity.isFinishing)
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_CANCELED, shadow.resultCode)
        val result = CroppingActivity.extractResult(shadow.resultCode, shadow.resultIntent).result!!
        assertEquals(document.uuid, result.documentUuid)
        assertEquals(page.uuid, result.pageUuid)
        assertTrue(result.errorMessage!!.contains("EdgeDetectionUI not licensed"))
    }
}
