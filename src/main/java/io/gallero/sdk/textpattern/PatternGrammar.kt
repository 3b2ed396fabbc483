package io.gallero.sdk.textpattern

import z8.DefaultFactory

enum class PatternGrammar {
    WILDCARD,
    REGEX;

    fun toJson() = name

    companion object {
        @JvmStatic
        @DefaultFactory
        fun fromJson(json: String) = valueOf(json)
    }
}
