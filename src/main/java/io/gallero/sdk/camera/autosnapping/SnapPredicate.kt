package io.gallero.sdk.camera.autosnapping

/**
 * One condition an automatic snap waits for; [T] is the reading it judges.
 */
interface SnapPredicate<T> {
    fun isSatisfied(): Boolean

    fun reset()
}
