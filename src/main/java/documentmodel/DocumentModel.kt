package documentmodel

import io.gallero.sdk.genericdocument.entity.Field
import io.gallero.sdk.genericdocument.entity.GenericDocument

/**
 * Base of the typed views of a recognised [GenericDocument] (boarding pass, vCard, medical plan,
 * ...). A subclass reads its fields and child documents from [document] by their type names.
 */
open class DocumentModel(val document: GenericDocument) {
    /**
     * The document type name the view is made for; null where a view accepts any type.
     */
    open fun getRequiredDocumentType(): String? = null
}

/**
 * One field of a document.
 */
open class FieldModel(val field: Field)

/**
 * Builds the model of a field the document must hold.
 */
object FieldModelFactory {
    /**
     * Throws IllegalArgumentException when the field is missing; [origin] names it in the message.
     */
    fun create(field: Field?, origin: Any?): FieldModel =
        FieldModel(requireNotNull(field) { "Required field is missing: $origin" })
}

/**
 * The first field of [document] whose type name is [name], or null.
 */
fun findField(document: GenericDocument, name: String): Field? =
    document.fields.firstOrNull { it.type.name == name }

@JvmName("findFieldOf")
fun GenericDocument.findField(name: String): Field? = findField(this, name)

/**
 * Every field of [document] whose type name is [name], in document order.
 */
fun findFields(document: GenericDocument, name: String): List<Field> =
    document.fields.filter { it.type.name == name }

@JvmName("findFieldsOf")
fun GenericDocument.findFields(name: String): List<Field> = findFields(this, name)

/**
 * The first child document of [document] whose type name is [name], or null.
 */
fun findDocument(document: GenericDocument, name: String): GenericDocument? =
    document.children.firstOrNull { it.type.name == name }

@JvmName("findDocumentOf")
fun GenericDocument.findDocument(name: String): GenericDocument? = findDocument(this, name)

/**
 * Every child document of [document] whose type name is [name], in document order.
 */
fun findDocuments(document: GenericDocument, name: String): List<GenericDocument> =
    document.children.filter { it.type.name == name }

@JvmName("findDocumentsOf")
fun GenericDocument.findDocuments(name: String): List<GenericDocument> = findDocuments(this, name)

/** Same as [findField]. */
fun getField(document: GenericDocument, name: String): Field? = findField(document, name)

/** Same as [findFields]. */
fun getFields(document: GenericDocument, name: String): List<Field> = findFields(document, name)

/** Same as [findDocument]. */
fun getDocument(document: GenericDocument, name: String): GenericDocument? = findDocument(document, name)

/** Same as [findDocuments]. */
fun getDocuments(document: GenericDocument, name: String): List<GenericDocument> = findDocuments(document, name)
