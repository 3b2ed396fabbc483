/*
 * Holds one pattern rule for text content: the pattern text, the allowed characters, whether a
 * substring match is enough, and which pattern grammar applies. It can be built from a map or a
 * JSONObject, written back to JSON, copied with clone, and sent through an Android Parcel. The
 * Parcel reader must take fields in the same order the writer puts them.
 */
package io.gallero.sdk.textpattern

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONObject

@ApiModel
data class PatternContentValidator(
    var allowedCharacters: String = "",

    var pattern: String,

    var matchSubstring: Boolean = false,

    var patternGrammar: PatternGrammar = PatternGrammar.WILDCARD
) : ContentValidator(), Parcelable {

    override val _type: String = "PatternContentValidator"

    /**
     * Only "pattern" is required, because getValue throws when it is absent. The other keys fall
     * back to their defaults. A key that is present with the wrong type, or with a null value,
     * fails its cast.
     */
    constructor(source: Map<String, Any?>) : this(
        allowedCharacters = if (source.containsKey("allowedCharacters")) source["allowedCharacters"] as String else "",
        pattern = (source.getValue("pattern")) as String,
        matchSubstring = if (source.containsKey("matchSubstring")) source["matchSubstring"] as Boolean else false,
        patternGrammar = if (source.containsKey("patternGrammar")) PatternGrammar.fromJson(source["patternGrammar"] as String) else PatternGrammar.WILDCARD
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", "PatternContentValidator")
        put("allowedCharacters", allowedCharacters)
        put("pattern", pattern)
        put("matchSubstring", matchSubstring)
        // The grammar is written as its constant name, so PatternGrammar.fromJson can read it
        // back.
        put("patternGrammar", patternGrammar.toJson())
    }

    override fun clone(): PatternContentValidator {
        return PatternContentValidator(
            allowedCharacters,
            pattern,
            matchSubstring,
            patternGrammar
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(allowedCharacters)
        out.writeString(pattern)
        // The Boolean goes into the Parcel as an int, and the reader takes any nonzero value as
        // true.
        out.writeInt(if (matchSubstring) 1 else 0)
        out.writeString(patternGrammar.name)
    }

    /**
     * Reads allowedCharacters, pattern, matchSubstring and grammar in the order writeToParcel
     * writes them. Changing one side alone shifts every later value.
     */
    private constructor(p: Parcel) : this(
        p.readString()!!,
        p.readString()!!,
        p.readInt() != 0,
        PatternGrammar.valueOf(p.readString()!!)
    )

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PatternContentValidator> {
            override fun createFromParcel(parcel: Parcel): PatternContentValidator {
                return PatternContentValidator(parcel)
            }

            override fun newArray(size: Int): Array<PatternContentValidator?> {
                return arrayOfNulls(size)
            }
        }

    }
}
