package io.gallero.sdk.exceptions

/**
 * Thrown by a long operation that was cancelled through its LongOperationCancelCallback.
 */
class OperationCancelledException : Exception("The operation was cancelled")
