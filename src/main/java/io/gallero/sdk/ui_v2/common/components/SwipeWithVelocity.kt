/*
 * Flings the state at the given velocity by delegating to performFling.
 */
package io.gallero.sdk.ui_v2.common.components

internal suspend fun SwipeableV2State<*>.swipeWithVelocity(velocity: Float) {
    performFling(velocity)
}
