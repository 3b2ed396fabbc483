package io.gallero.sdk.util

/**
 * Lets a caller cancel a long operation (e.g. extracting the pages of a PDF): the operation checks
 * [isCanceled] between steps.
 */
interface LongOperationCancelCallback {
    val isCanceled: Boolean
}
