package io.gallero.sdk.ui_v2.document.screen

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

// Resets the picture import whenever an event arrives; the event itself is not inspected.
internal class PictureImportReset(
    private val pictureImportResult: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : suspend (ScreenEvent) -> Unit {
    /**
     * Every event triggers the same reset, so repeated events simply reset again.
     */
    override suspend fun invoke(event: ScreenEvent) {
        pictureImportResult.launchPicker(allowMultiple = false)
    }
}
