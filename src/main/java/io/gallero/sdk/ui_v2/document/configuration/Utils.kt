/*
 * Reads the declared fields of DocumentScannerTextLocalization or CroppingTextLocalization through
 * reflection. For each String-typed field, it maps the field's name to that field's value on the
 * receiver.
 */
package io.gallero.sdk.ui_v2.document.configuration

fun DocumentScannerTextLocalization.mappedStrings(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val fields = DocumentScannerTextLocalization::class.java.declaredFields
    fields.forEach { field ->
        field.isAccessible = true
        // Fields of any other type are left out of the map.
        if (field.type == String::class.java) {
            // The as String cast throws if a String field holds null.
            map[field.name] = field.get(this) as String
        }
        // Accessibility is switched back off after each field is read.
        field.isAccessible = false
    }

    return map
}

fun CroppingTextLocalization.mappedStrings(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val fields = CroppingTextLocalization::class.java.declaredFields
    fields.forEach { field ->
        field.isAccessible = true
        if (field.type == String::class.java) {
            map[field.name] = field.get(this) as String
        }
        field.isAccessible = false
    }

    return map
}
