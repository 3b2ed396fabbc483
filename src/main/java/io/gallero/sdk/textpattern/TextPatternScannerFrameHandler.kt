package io.gallero.sdk.textpattern

import io.gallero.sap.SapManager
import io.gallero.sap.SdkFeature
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerBase
import io.gallero.sdk.camera.FrameResult
import io.gallero.sdk.camera.FrameResultHandler
import io.gallero.sdk.ui.camera.CameraView
import licensing.SapManagerProvider

/**
 * Detects text patterns in a stream of camera frames.
 *
 * The registered [TextPatternScannerFrameHandler.ResultHandler] callbacks are invoked with the scanning results
 * of the frames processed by the [CameraView].
 *
 * A new handler can be attached to a camera by calling [TextPatternScannerFrameHandler.Companion.attach]
 * with the appropriate arguments.
 */
class TextPatternScannerFrameHandler(private val textPatternScanner: TextPatternScanner) : FrameHandlerBase() {

  /**
   * Handler for processing text pattern scanner results.
   */
  fun interface ResultHandler : FrameResultHandler<TextPatternScannerResult, SdkLicenseError>

  abstract class TextPatternScannerResultHandler : ResultHandler

  /**
   * A set, so adding the same handler twice still keeps one entry and one callback per frame.
   */
  private val resultHandlers: MutableSet<ResultHandler> = mutableSetOf()
  private val sapManager: SapManager = SapManagerProvider.get()

  /**
   * Uses non-short-circuit `or`, so every handler is called even after one returns true. Handlers
   * run while the set is locked. A handler that adds or removes handlers during handle() changes
   * the set mid-iteration and throws ConcurrentModificationException.
   */
  private fun notifyHandlers(frameResult: FrameResult<TextPatternScannerResult, SdkLicenseError>): Boolean {
    return processResult {
      synchronized(resultHandlers) {
        val iterator = resultHandlers.iterator()
        var hasResult = false
        while (iterator.hasNext()) {
          val handler = iterator.next()
          hasResult = hasResult or handler.handle(frameResult)
        }
        hasResult
      }
    }
  }

  /**
   * @param resultHandler handler, which should be called once pattern is detected
   */
  fun addResultHandler(resultHandler: ResultHandler): Unit {
    synchronized(resultHandlers, {
      resultHandlers.add(resultHandler)
    })
  }

  /**
   * Clears handlers injected before
   */
  fun clearResultHandlers(): Unit {
    synchronized(resultHandlers, {
      resultHandlers.clear()
    })
  }

  /**
   * Serializes frames on this instance. This lock is separate from the one on resultHandlers.
   */
  @Synchronized
  override fun handleFrame(previewFrame: FrameHandlerBase.PreviewFrame): Boolean {

    // The license is checked on every frame. On failure, scan() is skipped and handlers get a
    // ScanFailure.
    if (!sapManager.checkFeature(SdkFeature.TextLineRecognition)) {
      notifyHandlers(FrameResult.ScanFailure(SdkLicenseError(sapManager.licenseState.errorMessage)))
      return false
    }

    val result = textPatternScanner.scan(
        previewFrame.data,
        previewFrame.width,
        previewFrame.height,
        previewFrame.frameOrientation,
        previewFrame.finderRect
    )

    // A null scan result notifies no handler and returns true.
    return if (result != null) {
      notifyHandlers(FrameResult.DetectedResult(result))
    } else true
  }

  /**
   * @param resultHandler handler to be removed
   */
  fun removeResultHandler(resultHandler: ResultHandler): Unit {
    synchronized(resultHandlers, {
      resultHandlers.remove(resultHandler)
    })
  }

  companion object {
    /**
     * Attaches a new [TextPatternScannerFrameHandler] to the given camera view.
     *
     * @param cameraView the view to which the handler should be attached
     * @param textPatternScanner the text pattern scanner implementation used to scan for a pattern
     */
    @JvmStatic
    fun attach(cameraView: CameraView, textPatternScanner: TextPatternScanner): TextPatternScannerFrameHandler {
      val textPatternScannerFrameHandler = TextPatternScannerFrameHandler(textPatternScanner)
      cameraView.addFrameHandler(textPatternScannerFrameHandler)
      return textPatternScannerFrameHandler
    }
  }
}
