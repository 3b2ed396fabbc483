package io.gallero.sdk.ui_v2.document.screen.reorder

import android.net.Uri

/**
 * A page as the reorder screen shows it: its [id] and the [uri] of its preview image.
 */
data class PageItem(val id: String, val uri: Uri)
