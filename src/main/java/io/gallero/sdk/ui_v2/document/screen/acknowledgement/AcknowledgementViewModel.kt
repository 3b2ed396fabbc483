/*
 * Backs a screen that shows one scanned page so the user can accept or retake it. The page ID
 * comes from the arguments bundle, and the page is looked up in the scan session's document when
 * the view model is built. Its quality decides whether the bad-image hint shows. UI actions pass
 * through a shared flow and throttleFirst(300L), then go to the accept or retake handler, each of
 * which launches a scan-session call with the page ID.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.process.DocumentQuality
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AcknowledgementViewModel(
    val config: AcknowledgementScreenConfiguration,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val scanSession: ScanSession,
    private val dispatcher: CoroutineContext,
    arguments: Bundle,
) : ViewModel() {
    /**
     * Construction throws IllegalArgumentException if the bundle lacks the ID or the document has
     * no such page.
     */
    private val pageId = arguments.getString("pageIdArg")
        ?: throw IllegalArgumentException("No `pageId` was passed for screen!")
    val page: Page = scanSession.document.findPage(pageId)
        ?: throw IllegalArgumentException("Page with $pageId not found!")
    private val quality: DocumentQuality? = page.quality
    /**
     * A page with null quality counts as not good, so the hint can still show.
     */
    val hasGoodQuality = quality?.let { it >= config.minimumQuality } ?: false
    val showBadImageHint = !hasGoodQuality && config.badImageHint.visible
    private val actions = MutableSharedFlow<AcknowledgementAction>()

    init {
        // Collection runs in viewModelScope and stops when the view model is cleared.
        actions
            .throttleFirst(300L)
            .onEach { action ->
                when (action) {
                    AcknowledgementAction.RETAKE -> onRetakeClick()
                    AcknowledgementAction.ACCEPT -> onAcceptClick()
                }
            }
            .launchIn(viewModelScope)
    }

    fun onAcceptClick() {
        viewModelScope.launch {
            scanSession.acknowledgementUseCurrentPage(pageId)
        }
    }

    fun onRetakeClick() {
        viewModelScope.launch {
            scanSession.acknowledgementRetakePage(pageId)
        }
    }

    fun onUiAction(action: AcknowledgementAction) {
        // Emitting inside a launched coroutine lets this return at once while emit waits for the
        // collector.
        viewModelScope.launch { actions.emit(action) }
    }
}
