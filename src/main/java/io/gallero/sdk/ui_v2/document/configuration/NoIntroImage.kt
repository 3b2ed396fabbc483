package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import n6.a_2
import org.json.JSONObject

@Parcelize
class NoIntroImage : IntroImage(), Parcelable {
    override val _type = "NoIntroImage"

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val result = JSONObject()
        // The type tag is the only content, since the class has no state.
        result.put("_type", _type)
        return result
    }

    /**
     * Stateless, so a fresh instance stands in for a copy.
     */
    override fun clone(): NoIntroImage {
        return NoIntroImage()
    }

    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any>) : this()

    constructor(json: JSONObject) : this(a_2.b(json))

    companion object {
        @JvmStatic
        fun default() = NoIntroImage()
    }
}
