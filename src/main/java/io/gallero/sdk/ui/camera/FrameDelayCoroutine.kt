package io.gallero.sdk.ui.camera

import kotlinx.coroutines.delay

// Waits out the rest of the frame interval before the analyzer is attached again.
internal suspend fun invokeWithScope(fps: Float, analyzer : GalleroCameraXView.CompoundAnalyzer, view: GalleroCameraXView) {
    // At 30 fps with 10 ms elapsed, this waits about 23 ms; a negative delay returns at once.
    val delayTimeMs: Long? = ((1.0E9 / fps).toLong() - (System.nanoTime() - analyzer.lastTimestamp)) / 1_000_000

    delay(timeMillis = delayTimeMs!!)

    view.imageAnalysis?.setAnalyzer(view.analysisExecutor, analyzer)
}
