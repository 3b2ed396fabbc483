/*
 * Defines the animation for a screen that leaves on forward navigation. The departing entry slides
 * out toward the left over 800 ms.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object ForwardExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * At 800 ms, this exit runs twice as long as the 400 ms forward enter slide.
     */
    override fun invoke(it: AnimatedContentTransitionScope<NavBackStackEntry>) = it.slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(800)
    )
}
