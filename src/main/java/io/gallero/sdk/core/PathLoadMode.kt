/*
 * Lists the three path load modes; the JSON form is the constant name, and fromJson throws for any
 * other string.
 */
package io.gallero.sdk.core

public enum class PathLoadMode {

    EAGER,

    LAZY,

    LAZY_WITH_COPY;

    public fun toJson(): String {
        return name
    }

    public companion object {

        @JvmStatic
        public fun fromJson(json: String): PathLoadMode {
            return valueOf(json)
        }
    }
}
