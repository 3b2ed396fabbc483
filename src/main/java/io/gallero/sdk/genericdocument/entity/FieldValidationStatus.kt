/*
 * Validation states of a field, serialized by constant name; fromJson throws on unknown or
 * differently cased strings.
 */
package io.gallero.sdk.genericdocument.entity

enum class FieldValidationStatus {
    INVALID,
    NONE,
    CONFIRMED,
    INFERRED,
    VALID,
    IGNORED,
    ;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String): FieldValidationStatus = valueOf(json)
    }
}
