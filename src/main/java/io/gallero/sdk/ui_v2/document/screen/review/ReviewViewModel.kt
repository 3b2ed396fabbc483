/*
 * Review screen state: UI events enter through onUiAction, pass through throttleFirst(300L) on the
 * actions flow, and are handled one by one in init. Local events move pageIndex or set and clear
 * the zoomed page, and the rest call scanSession to show dialogs, navigate, retake, add pages or
 * submit. The page list comes from the document's pagesFlow, and currentPage reads it at
 * pageIndex. pageVisible and moreButtonVisible are derived from the selection and the page count.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ReviewViewModel(
    val config: ReviewScreenConfiguration,
    val totalPages: Int,
    val scanSession: ReviewScreenActions,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    val backgroundDispatcher: CoroutineContext,
    val fileIOProcessor: FileIOProcessor,
    arguments: Bundle
) : ViewModel() {
    /**
     * Has no buffer, so emit suspends until the init collector takes the action, and a suspending
     * handler delays the actions behind it.
     */
    private val actions = MutableSharedFlow<ReviewUiAction>()

    private val pageId: String? = arguments.getString("pageIdArg")
    val selectedPage = MutableStateFlow<Page?>(null)
    val pages: StateFlow<List<Page>> = scanSession.document.pagesFlow
    /**
     * Must come after pageId and pages, because findPageIndex reads both while the object is being
     * built.
     */
    val pageIndex = MutableStateFlow(findPageIndex())

    /** The page image is hidden while the zoom overlay shows the selected page. */
    val pageVisible: StateFlow<Boolean> =
        selectedPage
            .map { it == null }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * True only with no zoomed page and more than one page in both the live list and totalPages.
     * With three pages it is true and turns false after ZoomButtonClicked.
     */
    val moreButtonVisible: StateFlow<Boolean> = combine(
        selectedPage.map { it == null },
        pages.map { it.size > 1 }
    ) { noPageSelected, multiplePages ->
        noPageSelected && multiplePages && totalPages > 1
    }.stateIn(viewModelScope, SharingStarted.Eagerly, pageCount > 1)

    val scanState: StateFlow<ProgressType?> = scanSession.progressState

    val rotationEvents = MutableSharedFlow<Unit>()

    /**
     * Throws if pageIndex is not a valid index into the current page list, so every writer of
     * pageIndex must keep it in range.
     */
    private val currentPage: Page
        get() = pages.value[pageIndex.value]

    val pageCount: Int
        get() = pages.value.size

    init {
        actions
            .throttleFirst(300L)
            .onEach { action ->
                when (action) {
                    ReviewUiAction.BackClicked -> clearSelectionOrClose()
                    ReviewUiAction.DeleteClicked -> deleteCurrentPage()
                    ReviewUiAction.Retake -> retakeCurrentPage()
                    ReviewUiAction.CropClicked -> cropCurrentPage()
                    ReviewUiAction.RotateClicked -> onRotateClicked()
                    ReviewUiAction.ReorderPages -> reorderPages()
                    ReviewUiAction.FinishClicked -> finishScan()
                    ReviewUiAction.PreviousPageClicked -> showPreviousPage()
                    ReviewUiAction.NextPageClicked -> showNextPage()
                    is ReviewUiAction.PageChanged -> pageIndex.value = action.index
                    ReviewUiAction.ZoomButtonClicked -> selectCurrentPage()
                    ReviewUiAction.ClearSelectionClicked -> clearSelectedPage()
                    ReviewUiAction.DeleteAll -> scanSession.reviewShowDeleteAllDialog()
                    ReviewUiAction.ScanAgainClicked -> scanSession.reviewAddPage(currentPage.uuid)
                }
            }.launchIn(viewModelScope)
    }

    // Starts at the page passed in the arguments, or at the first page if it is not found.
    private fun findPageIndex(): Int {
        if (pageId == null) return 0
        return pages.value.indexOfFirst { it.uuid == pageId }.takeIf { it != -1 } ?: 0
    }

    /**
     * The first Back press closes the zoom overlay and only a second one leaves the screen.
     */
    private fun clearSelectionOrClose() {
        if (selectedPage.value != null) {
            selectedPage.value = null
        } else {
            scanSession.goBack()
        }
    }

    private suspend fun deleteCurrentPage() {
        scanSession.reviewShowDeletePageDialog(currentPage.uuid)
    }

    private suspend fun cropCurrentPage() {
        scanSession.reviewNavigatePageCrop(currentPage.uuid)
    }

    private suspend fun reorderPages() {
        scanSession.reviewNavigateReorder()
    }

    private fun showPreviousPage() {
        // For example, at index 0 it stays 0.
        pageIndex.value = (pageIndex.value - 1).coerceAtLeast(0)
    }

    private fun showNextPage() {
        // With four pages, index 3 stays 3.
        pageIndex.value = (pageIndex.value + 1).coerceAtMost(pages.value.lastIndex)
    }

    private fun selectCurrentPage() {
        selectedPage.value = currentPage
    }

    private suspend fun retakeCurrentPage() {
        scanSession.reviewRetakePage(currentPage.uuid)
    }

    /**
     * Progress is shown first, the rotation runs on backgroundDispatcher, and rotationEvents fires
     * before the save. The page is taken from document.pages rather than the pagesFlow value.
     */
    private suspend fun onRotateClicked() {
        scanSession.setProgress(ProgressType.Rotating)
        withContext(backgroundDispatcher) {
            scanSession.document.pages[pageIndex.value].rotate(ImageRotation.CLOCKWISE_90)
        }
        rotationEvents.emit(Unit)
        scanSession.document.save()
        scanSession.clearProgress()
    }

    private suspend fun finishScan() {
        scanSession.reviewSubmitDocument()
    }

    private fun clearSelectedPage() {
        selectedPage.value = null
    }

    /**
     * Launches in viewModelScope so that callers need not suspend while emit waits for the
     * collector.
     */
    fun onUiAction(action: ReviewUiAction) {
        viewModelScope.launch {
            actions.emit(action)
        }
    }
}
