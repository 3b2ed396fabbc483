/*
 * Holds one display text for each scan guidance state (no card found, scanning in progress, too
 * dark, too small, bad perspective), each defaulting to its own placeholder string. It converts
 * between the data class, a string-keyed map and a JSONObject. CreditCardScanGuidanceConfiguration
 * keeps an instance as statesTitles and calls this class's clone, map constructor and toJson from
 * its matching methods. The JSONObject constructor goes through JsonMapConverter into the map
 * constructor.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class CreditCardScannerGuidanceStates(
    var noCardFound: String = "?creditCardUserGuidanceNoCardFound",
    var scanningProgress: String = "?creditCardUserGuidanceScanningProgress",
    var tooDark: String = "?creditCardUserGuidanceTooDark",
    var tooSmall: String = "?creditCardUserGuidanceTooSmall",
    var badPerspective: String = "?creditCardUserGuidanceBadPerspective",
) : Parcelable {
    /**
     * Every field is an immutable String, so copying the references already gives an independent
     * copy. The parent configuration's clone calls this for its statesTitles.
     */
    fun clone() = CreditCardScannerGuidanceStates(
        noCardFound = noCardFound,
        scanningProgress = scanningProgress,
        tooDark = tooDark,
        tooSmall = tooSmall,
        badPerspective = badPerspective,
    )

    companion object {
        // Lets Java callers write CreditCardScannerGuidanceStates.default() and returns a new
        // instance on each call.
        @JvmStatic
        fun default() = CreditCardScannerGuidanceStates()
    }

    // Missing keys fall back to the same defaults as the primary constructor.
    constructor(source: Map<String, Any?>) : this(
        noCardFound = if (source.containsKey("noCardFound")) source["noCardFound"] as String else "?creditCardUserGuidanceNoCardFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?creditCardUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?creditCardUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?creditCardUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?creditCardUserGuidanceBadPerspective",
    )

    /**
     * As in the parent class, a key present with null or a non-String value makes the cast throw
     * rather than fall back to the default text.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Writes exactly the five keys the map constructor reads, so the result can be passed back
     * through the JSONObject constructor.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()

        json.put("noCardFound", noCardFound)
        json.put("scanningProgress", scanningProgress)
        json.put("tooDark", tooDark)
        json.put("tooSmall", tooSmall)
        json.put("badPerspective", badPerspective)
        return json
    }

}
