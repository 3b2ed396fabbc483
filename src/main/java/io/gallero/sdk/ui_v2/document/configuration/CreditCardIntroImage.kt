/*
 * An intro image variant with no settings of its own, written to JSON only as its type tag. The
 * map and JSON constructors discard their input, and clone builds a new instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import json.toMap
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Hardcoded intro drawable for credit cards.
 */
@Stable
@Parcelize
class CreditCardIntroImage(): IntroImage(), Parcelable {

  companion object {
    @JvmStatic
    fun default() = CreditCardIntroImage()
  }

  /**
   * Left out of the parcel; every new instance sets this tag again when it is constructed.
   */
  @IgnoredOnParcel
  override val _type: String = "CreditCardIntroImage"

  constructor(source: Map<String, Any?>)
    : this()

  constructor(json: JSONObject) : this(json.toMap())

  override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
    put("_type", _type)
  }

  override fun clone(): CreditCardIntroImage {
    return CreditCardIntroImage()
  }
}
