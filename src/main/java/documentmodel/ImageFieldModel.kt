package documentmodel

import io.gallero.sdk.genericdocument.entity.Field
import io.gallero.sdk.genericdocument.entity.FieldValidationStatus

/**
 * The model of an image field of a document (a photo or a signature): [Field.image] holds the
 * image.
 */
class ImageFieldModel(field: Field) : FieldModel(field)

/**
 * Whether the field's value passed the recogniser's validation: null when it was not validated
 * (NONE, IGNORED), false when it is INVALID, true otherwise (VALID, CONFIRMED, INFERRED).
 */
fun FieldModel.isValid(): Boolean? = when (field.validationStatus) {
    FieldValidationStatus.NONE, FieldValidationStatus.IGNORED -> null
    FieldValidationStatus.INVALID -> false
    FieldValidationStatus.VALID, FieldValidationStatus.CONFIRMED, FieldValidationStatus.INFERRED -> true
}
