/*
 * Content transform for the animated user guidance step: the incoming step fades in from fully
 * transparent while the outgoing step fades out to fully transparent.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith

/**
 * Both fades use a 250 ms tween and are combined with togetherWith, so they run at the same time
 * as one crossfade.
 */
internal val UserGuidanceTransition:
        AnimatedContentTransitionScope<UserGuidanceStep>.() ->
        ContentTransform = {
        fadeIn(
            animationSpec = tween(250),
            initialAlpha = 0f,
        ) togetherWith
            fadeOut(
                animationSpec = tween(250),
                targetAlpha = 0f,
            )
    }
