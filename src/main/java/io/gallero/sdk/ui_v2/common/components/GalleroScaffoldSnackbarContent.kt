/*
 * Passes the scaffold state's SnackbarHostState to the snackbar-host slot, so snackbars queued on
 * that state appear in this host.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable

/** Invokes the scaffold's snackbar-host slot with the scaffold-provided [SnackbarHostState]. */
internal class GalleroScaffoldSnackbarContent(
    private val snackbarHost: @Composable (SnackbarHostState) -> Unit,
    private val scaffoldState: GalleroScaffoldState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = snackbarHost(scaffoldState.snackbarHostState)
}
