/*
 * Drives the page-reorder screen. pages starts as the document's pages in their current order, and
 * movePage rearranges that list in memory only. onSave writes the new order back through
 * ReorderScreenActions if it differs from the order captured at construction, then navigates back,
 * all on backgroundDispatcher.
 */
package io.gallero.sdk.ui_v2.document.screen.reorder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReorderViewModel(
    val config: ReorderPagesScreenConfiguration,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val cameraSession: ReorderScreenActions,
    private val backgroundDispatcher: CoroutineContext,
) : ViewModel() {

    /**
     * Captured once at creation; onSave compares against it to skip a reorder that changes
     * nothing.
     */
    private val originalOrder = cameraSession.document.getPageIds()

    val pages = MutableStateFlow(cameraSession.document.pages.map { PageItem(it.uuid, it.previewImageUri) })

    private fun buildOrder(): List<String> = pages.value.map { it.id }
    fun movePage(fromIndex: Int, toIndex: Int) {
        // An index of -1 means no move; other out-of-range indexes throw. Moving 0 to 2 in
        // [a,b,c]: removing gives [b,c], inserting at 2 gives [b,c,a].
        if (fromIndex != -1 && toIndex != -1) {
            val listToEdit = pages.value.toMutableList()
            val element = listToEdit[fromIndex]
            listToEdit.remove(element)
            listToEdit.add(toIndex, element)
            pages.value = listToEdit.toList()
        }
    }

    fun onSave() {
        viewModelScope.launch(backgroundDispatcher) {
            if (originalOrder != buildOrder()) {
                cameraSession.reorderApplyOrder(buildOrder())
            }
            // Runs after the reorder call in the same coroutine, and also when the order is
            // unchanged.
            cameraSession.navigateBack()
        }
    }

}
