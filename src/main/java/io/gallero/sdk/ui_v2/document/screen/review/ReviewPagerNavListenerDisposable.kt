/*
 * DisposableEffectResult whose dispose unregisters the listener from the NavController, so the
 * listener stops receiving destination changes once the effect ends.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController

private class ReviewPagerNavListenerDisposable(
    private val navController: NavController,
    private val listener: NavController.OnDestinationChangedListener
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
    }
}
