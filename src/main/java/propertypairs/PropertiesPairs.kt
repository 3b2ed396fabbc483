package propertypairs

import io.gallero.genericdocument.entity.DocumentProperties
import io.gallero.genericdocument.entity.FieldProperties

/**
 * Builds the entries of a field properties table (key to display properties), label first:
 * pair("Surname", DisplayState.AlwaysVisible, "DePassport.Surname") is the entry
 * "DePassport.Surname" to FieldProperties("Surname", DisplayState.AlwaysVisible).
 */
object FieldPropertiesPairs {
    @JvmStatic
    fun pair(defaultDisplayText: String, displayState: FieldProperties.DisplayState, key: String): Pair<String, FieldProperties> =
        key to FieldProperties(defaultDisplayText, displayState)
}

/**
 * Builds the entries of a document properties table (key to display properties), label first:
 * pair("German Travel Passport", "DePassport") is the entry "DePassport" to
 * DocumentProperties("German Travel Passport").
 */
object DocumentPropertiesPairs {
    @JvmStatic
    fun pair(defaultDisplayText: String, key: String): Pair<String, DocumentProperties> =
        key to DocumentProperties(defaultDisplayText)
}
