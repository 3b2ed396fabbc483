package io.gallero.sdk.ui_v2.document

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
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
 * The document scanner started from createIntent with the default flow. The SDK is initialised
 * but its licence core refuses every key: the host view model's licence check closes the scanner
 * with result 501 and no document.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentScannerActivityTest {

    @Test
    fun endsWithTheLicenceRefusedResult() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertFalse(GalleroSDKInitializer().initialize(app).isValid)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The screen's progress animation runs forever: frames only advance with idleFor.
        ShadowChoreographer.setPaused(true)

        @Suppress("DEPRECATION")
        val intent = DocumentScannerActivity.createIntent(app, DocumentScanningFlow())
        val activity = runUntilFinished(intent)
        val shadow = shadowOf(activity)
        assertEquals(501, shadow.resultCode)
        val result = DocumentScannerActivity.extractResult(shadow.resultCode, shadow.resultIntent)
        assertTrue(result.isLicenseInvalid)
        assertFalse(result.sdkIsNotInitialized)
        assertNull(result.result)
    }

    @Test
    fun startsFromAnIntentReadBackFromAParcel() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        GalleroSDKInitializer().initialize(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowChoreographer.setPaused(true)
        // On a device the activity gets the intent back from a parcel, with the flow unparcelled.
        @Suppress("DEPRECATION")
        val sent = DocumentScannerActivity.createIntent(app, DocumentScanningFlow())
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        val activity = runUntilFinished(intent)
        assertEquals(501, shadowOf(activity).resultCode)
    }

    /** Starts the scanner with the intent and runs its frames until it finishes (30 s at most). */
    private fun runUntilFinished(intent: Intent): DocumentScannerActivity {
        val activity = Robolectric.buildActivity(DocumentScannerActivity::class.java, intent).setup().get()

        val deadline = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertTrue("the scanner did not finish", activity.isFinishing)
        return activity
    }
}
