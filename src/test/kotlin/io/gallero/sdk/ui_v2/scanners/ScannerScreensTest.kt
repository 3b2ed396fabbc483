package io.gallero.sdk.ui_v2.scanners

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.creditcard.CreditCardScannerActivity
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.MrzScannerActivity
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The MRZ, text pattern and credit card screens, each started from its intent with its default
 * configuration: the SDK is initialised, its licence core refuses every key, so the screen's frame
 * handler reports the licence error on the first camera frame and the screen ends with result 501.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@Suppress("DEPRECATION")
class ScannerScreensTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Starts [type] with [intent] and returns its result code and data once it has finished. */
    private fun <A : Activity> run(type: Class<A>, intent: (Application) -> Intent): Pair<Int, Intent?> {
        assertFalse(GalleroSDKInitializer().initialize(app).isValid)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(type, intent(app)).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("the scanner did not finish", activity.isFinishing)
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun mrzEndsWithTheLicenceRefusedResult() {
        val (code, data) = run(MrzScannerActivity::class.java) {
            MrzScannerActivity.createIntent(it, MrzScannerScreenConfiguration())
        }
        assertEquals(501, code)
        val result = MrzScannerActivity.extractResult(code, data)
        assertTrue(result.isLicenseInvalid)
        assertNull(result.result)
    }

    @Test
    fun textPatternEndsWithTheLicenceRefusedResult() {
        val (code, data) = run(TextPatternScannerActivity::class.java) {
            TextPatternScannerActivity.newIntent(it, TextPatternScannerScreenConfiguration())
        }
        assertEquals(501, code)
        val result = TextPatternScannerActivity.extractResult(code, data)
        assertTrue(result.isLicenseInvalid)
        assertNull(result.result)
    }

    @Test
    fun creditCardEndsWithTheLicenceRefusedResult() {
        // Its progress indicator animates for ever: frames come only as the test moves the clock on.
        ShadowChoreographer.setPaused(true)
        val (code, data) = run(CreditCardScannerActivity::class.java) {
            CreditCardScannerActivity.createIntent2(it, CreditCardScannerScreenConfiguration())
        }
        assertEquals(501, code)
        val result = CreditCardScannerActivity.extractResult(code, data)
        assertTrue(result.isLicenseInvalid)
        assertNull(result.result)
    }
}
