/*
 * Defines the animation for a screen that leaves on back navigation. The departing entry slides
 * out toward the right over 400 ms.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object BackExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * The 400 ms here matches the back enter slide, so both entries move together.
     */
    override fun invoke(it: AnimatedContentTransitionScope<NavBackStackEntry>) = it.slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(400)
    )
}
