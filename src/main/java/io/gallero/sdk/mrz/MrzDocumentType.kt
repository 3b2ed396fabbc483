package io.gallero.sdk.mrz

enum class MrzDocumentType {

  /**
   * Can't be recognized.
   */
  UNKNOWN,

  /**
   * A crew member certificate document.
   */
  CREW_MEMBER_CERTIFICATE,

  /**
   * An ID card.
   */
  ID_CARD,

  /**
   * A passport.
   */
  PASSPORT,

  /**
   * A visa.
   */
  VISA,

  /**
   * A Swiss driving license.
   */
  CH_DRIVING_LICENSE;

  /**
   * Converts an enum instance to its JSON representation.
   */
  fun toJson() = name;

  companion object {

    /**
     * valueOf matches names exactly and throws IllegalArgumentException for unknown names. It
     * reads back what toJson writes.
     */
    @JvmStatic
    fun fromJson(json: String) = valueOf(json);
  }
}
