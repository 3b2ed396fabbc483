/*
 * Provides an enter transition that fades the incoming entry in over 200 ms and ignores the
 * transition scope.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

/**
 * The return type allows null, but this implementation always returns a fade.
 */
internal object FadeInTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition? {
    override fun invoke(it: AnimatedContentTransitionScope<NavBackStackEntry>) = fadeIn(tween(200))
}
