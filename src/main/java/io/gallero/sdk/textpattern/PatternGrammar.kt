/*
 * Chooses the pattern syntax. In JSON it is stored as the constant name, and fromJson throws on an
 * unknown name.
 */
package io.gallero.sdk.textpattern

import factory.DefaultFactory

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
