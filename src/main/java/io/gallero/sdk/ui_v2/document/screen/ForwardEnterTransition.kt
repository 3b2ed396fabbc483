/*
 * Defines the animation for a screen that appears on forward navigation. The arriving entry slides
 * toward the left over 400 ms.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object ForwardEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * SlideDirection.Left mirrors the back transitions, which slide right.
     */
    override fun invoke(it: AnimatedContentTransitionScope<NavBackStackEntry>) = it.slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(400)
    )
}
