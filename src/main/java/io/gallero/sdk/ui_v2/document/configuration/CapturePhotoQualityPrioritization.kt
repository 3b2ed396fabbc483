/*
 * Three capture priorities, converted to and from JSON by their constant name.
 */
package io.gallero.sdk.ui_v2.document.configuration

enum class CapturePhotoQualityPrioritization {
  SPEED,
  BALANCED,
  QUALITY;

  fun toJson(): String = name
  companion object {
    @JvmStatic
    fun fromJson(json: String) = valueOf(json)
  }
}
