package io.gallero.sdk.ui_v2.document.screen.camera

import android.graphics.Bitmap
import io.gallero.page.PageImageSource
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction

/**
 * The steps of the camera screen (DocumentCameraViewModel's state machine): each step decides
 * whether frames are analysed, whether a picture may be taken and what the screen shows.
 */
sealed interface UiStep

/** Waiting for the initial scan delay; [showFullVersion] shows the whole scan assistance. */
data class DelayStep(val showFullVersion: Boolean) : UiStep

/** Nothing happens; the view model moves on to the next step. */
object IdleStep : UiStep

/** The scan assistance shows until a document is detected. */
data class UserGuidanceStep(val showFullVersion: Boolean) : UiStep

/** Frames are analysed and the detection status shows. */
object LiveStep : UiStep

/** A picture was taken. */
object CapturedStep : UiStep

/** The picture is stored as a page of the document. */
data class SaveStep(
    val bitmap: Bitmap,
    val autoRotate: Boolean,
    val rotation: Int,
    val source: PageImageSource,
) : UiStep

/** The page's quality is analysed. */
data class AnalyzeStep(val page: Page) : UiStep

/** The snap feedback shows the new page. */
data class ResultStep(val preview: SnapPreview, val page: Page) : UiStep

/** The page is done; the flow goes on. */
data class FinalizeStep(val page: Page) : UiStep

/** The picture or the page could not be handled. */
object ErrorStep : UiStep

/** The document has as many pages as allowed. */
object LimitReachedStep : UiStep

/** The new page's thumbnail with its rotation in degrees, for the snap feedback. */
data class SnapPreview(val bitmap: Bitmap, val rotation: Int)

/** The camera screen's own actions (besides snap, flash, zoom and camera switch). */
object ActionShowIntroduction : ActionBarAction

object ActionOpenReview : ActionBarAction

object ActionToggleAuto : ActionBarAction

object ActionReset : ActionBarAction
