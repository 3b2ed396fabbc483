/*
 * Wraps a composable top-bar lambda in an inline value class that is called like a function.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable

@JvmInline
internal value class TopBarPlaceableLambda(private val topBar: @Composable () -> Unit) {

    @Composable
    operator fun invoke() = topBar()
}
