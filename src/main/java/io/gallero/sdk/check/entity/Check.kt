/*
 * Shared base for the check models in this package. It extends DocumentModel and reads FontType as
 * a nullable field and RawString through FieldModelFactory. Every subclass constructor calls this
 * one first, so these two properties are set before the subclass's own.
 */
package io.gallero.sdk.check.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.FieldModelFactory
import documentmodel.findField

open class Check(document: GenericDocument) : DocumentModel(document) {
    object FieldNames {
        public const val FONT_TYPE: String = "FontType"
        public const val RAW_STRING: String = "RawString"
    }

    object NormalizedFieldNames {
        public const val FONT_TYPE: String = "Check.${FieldNames.FONT_TYPE}"
        public const val RAW_STRING: String = "Check.${FieldNames.RAW_STRING}"
    }

    public val fontType: FieldModel? =  document.findField(FieldNames.FONT_TYPE)?.run(::FieldModel)
    public val rawString: FieldModel =  document.findField(FieldNames.RAW_STRING).let { field ->
        FieldModelFactory.create(field, field)
    }
}
