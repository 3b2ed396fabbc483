/*
 * Wraps a native JniMrzScanner and keeps the configuration it was built from beside it.
 * Camera-frame entry points (scan, scanInArea) run in LIVE mode, while BGR, bitmap and JPEG inputs
 * run in SINGLE_SHOT mode. parseString goes straight to the native parser. setConfiguration
 * replaces both the stored configuration and the scanner, so later calls use the new settings.
 */
package io.gallero.sdk.mrz

import android.graphics.Rect

class DefaultMrzScanner() : io.gallero.sdk.mrz.MrzScanner {

  /**
   * Built from its own default_() call, so it and the configuration field start with equal values
   * but are separate objects.
   */
  private var scanner = io.gallero.mrz.JniMrzScanner(
    io.gallero.sdk.mrz.MrzScannerConfiguration.Companion.default_()
  )

  private var configuration = io.gallero.sdk.mrz.MrzScannerConfiguration.Companion.default_()

  /**
   * copy() of a data class is shallow, so the returned object shares its
   * frameAccumulationConfiguration with the stored one, whereas clone() also clones that nested
   * value.
   */
  override fun copyCurrentConfiguration() = configuration.copy()

  override fun parseString(mrzString: String) = scanner.parseMrzString(mrzString)

  override fun scan(bytes: ByteArray?, width: Int, height: Int, rotation: Int) =
    scanner.scan(bytes, width, height, rotation, io.gallero.sdk.mrz.MrzScanningMode.LIVE)

  override fun scanFromBgr(bytes: ByteArray?, width: Int, height: Int, rotation: Int) =
    scanner.scanFromBgr(bytes, width, height, rotation, io.gallero.sdk.mrz.MrzScanningMode.SINGLE_SHOT)

  override fun scanFromBitmap(bitmap: android.graphics.Bitmap?, rotation: Int) =
    scanner.scanFromBitmap(bitmap, rotation, io.gallero.sdk.mrz.MrzScanningMode.SINGLE_SHOT)

  override fun scanFromJpeg(bytes: ByteArray?, width: Int, height: Int, rotation: Int) =
    scanner.scanFromJpeg(bytes, width, height, rotation, io.gallero.sdk.mrz.MrzScanningMode.SINGLE_SHOT)

  override fun scanFromJpegInArea(bytes: ByteArray?, width: Int, height: Int, rotation: Int, areaRect: Rect) =
    scanner.scanFromJpegInArea(bytes, width, height, rotation, areaRect, MrzScanningMode.SINGLE_SHOT)

  override fun scanInArea(bytes: ByteArray?, width: Int, height: Int, rotation: Int, areaRect: Rect) =
    scanner.scanInArea(bytes, width, height, rotation, areaRect, MrzScanningMode.LIVE)

  override fun setConfiguration(configuration: io.gallero.sdk.mrz.MrzScannerConfiguration) {
    this.configuration = configuration
    // A new native scanner is built rather than the old one being changed. The argument is kept by
    // reference, so a caller's later edits to its var fields show up in copyCurrentConfiguration.
    this.scanner = io.gallero.mrz.JniMrzScanner(configuration)
  }
}
