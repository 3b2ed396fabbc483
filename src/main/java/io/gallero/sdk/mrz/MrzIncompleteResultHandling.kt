package io.gallero.sdk.mrz

enum class MrzIncompleteResultHandling {

  /**
   * Accept the result, even if incomplete.
   */
  ACCEPT,

  /**
   * Reject the result, if it is incomplete.
   */
  REJECT;

  /**
   * Converts an enum instance to its JSON representation.
   */
  fun toJson() = name;

  companion object {

    /**
     * valueOf matches names exactly and throws IllegalArgumentException for any other name.
     */
    @JvmStatic
    fun fromJson(json: String) = valueOf(json);
  }
}
