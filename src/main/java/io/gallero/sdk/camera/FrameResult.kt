package io.gallero.sdk.camera

/**
 * The outcome of one frame: what was detected ([DetectedResult.value], null when nothing was), or
 * why the frame could not be scanned ([ScanFailure.error], e.g. an SdkLicenseError).
 */
sealed class FrameResult<out T, out E> {
    data class DetectedResult<out T>(val value: T?) : FrameResult<T, Nothing>()

    data class ScanFailure<out E>(val error: E) : FrameResult<Nothing, E>()
}

/**
 * Takes the [FrameResult] of each frame; returns true when it used the result.
 */
fun interface FrameResultHandler<T, E> {
    fun handle(result: FrameResult<T, E>): Boolean
}
