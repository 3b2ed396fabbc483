package io.gallero.sdk.dispose

/**
 * Holds resources that [dispose] releases.
 */
interface Disposable {
    fun dispose()
}
