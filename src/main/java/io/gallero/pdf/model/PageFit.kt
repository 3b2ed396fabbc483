package io.gallero.pdf.model

/**
 * This enum specifies all supported page fits when creating a PDF file.
 */
enum class PageFit() {
  /**
   * Make sure the given image fits into page.
   */
  FIT_IN,

  /**
   * Make sure the page is covered with the image.
   */
  FILL_IN,

  /**
   * Stretch the image to cover the whole page.
   */
  STRETCH,
  
  /**
   * No page size adjustments applied.
   */
  NONE;

  fun toJson(): String = name

  companion object {
    /**
     * Inverse of toJson: only an exact constant name is accepted; anything else throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun fromJson(json: String): PageFit = valueOf(json)
  }
}
