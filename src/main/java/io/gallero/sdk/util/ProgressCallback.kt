package io.gallero.sdk.util

/**
 * Told after each page of a long operation, with the number of pages done and the total.
 */
fun interface ProgressCallback {
    fun onPageProcessed(processed: Int, total: Int)
}
