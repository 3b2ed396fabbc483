/*
 * Defines the animation for a screen that reappears on back navigation. The arriving entry slides
 * toward the right over 400 ms.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object BackEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * slideIntoContainer reads its direction from the transition scope, so the object holds no
     * state of its own.
     */
    override fun invoke(it: AnimatedContentTransitionScope<NavBackStackEntry>) = it.slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(400)
    )
}
