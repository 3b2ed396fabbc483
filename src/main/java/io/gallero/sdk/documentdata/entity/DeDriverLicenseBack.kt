/*
 * Wraps a GenericDocument tree in typed accessors: the top-level model reads an optional
 * Restrictions field and a required Categories sub-document, which in turn wraps seventeen named
 * sub-documents, each a Category exposing three optional fields. All lookups run when an object is
 * constructed, in declaration order, so a missing required sub-document makes construction throw
 * instead of producing a partial model. Each type pairs a raw DOCUMENT_TYPE, used as the lookup
 * key, with a dotted DOCUMENT_NORMALIZED_TYPE that prefixes the parent path.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.entity.GenericDocument
import documentmodel.DocumentModel
import documentmodel.FieldModel
import documentmodel.findDocument
import documentmodel.findField

/**
 * The property initializers below run in declaration order during construction and read the same
 * document that is passed to DocumentModel.
 */
class DeDriverLicenseBack(document: GenericDocument) : DocumentModel(document) {
    /**
     * Reports the raw type name this wrapper expects from its document, the same string as
     * DOCUMENT_TYPE in the companion.
     */
    override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

    /**
     * Optional: when findField finds nothing, this property stays null and construction carries
     * on.
     */
    val restrictions: FieldModel? = findField(document, "Restrictions")?.let { FieldModel(it) }
    /**
     * Required: the !! throws NullPointerException when no "Categories" sub-document is found, so
     * the whole constructor fails after restrictions has already been read. The literal used here
     * equals Categories.DOCUMENT_TYPE.
     */
    val categories: Categories = findDocument(document, "Categories")!!.let { Categories(it) }

    companion object {
        /**
         * Raw and normalized type names are equal only at this top level. Nested types add the
         * parent path, so "Categories" becomes "DeDriverLicenseBack.Categories".
         */
        const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack"
        const val DOCUMENT_TYPE = "DeDriverLicenseBack"
    }

    /**
     * The restrictions property looks up the literal "Restrictions" rather than this constant, so
     * a rename must change both by hand.
     */
    object FieldNames {
        const val RESTRICTIONS = "Restrictions"
    }

    /**
     * Qualifies the raw field name with the owning type name, joined by a dot.
     */
    object NormalizedFieldNames {
        const val RESTRICTIONS = "DeDriverLicenseBack.Restrictions"
    }

    /**
     * Open base for all seventeen category classes. It does not override getRequiredDocumentType;
     * each subclass supplies its own type name.
     */
    open class Category(document: GenericDocument) : DocumentModel(document) {
        /**
         * All three fields are optional, so a category sub-document that has none of them still
         * constructs, with all three properties null.
         */
        val restrictions: FieldModel? = findField(document, "Restrictions")?.let { FieldModel(it) }
        val validFrom: FieldModel? = findField(document, "ValidFrom")?.let { FieldModel(it) }
        val validUntil: FieldModel? = findField(document, "ValidUntil")?.let { FieldModel(it) }

        /**
         * Qualified with the Category name rather than with a concrete subclass such as A or B, so
         * every category shares these three normalized field names.
         */
        object NormalizedFieldNames {
            const val RESTRICTIONS = "DeDriverLicenseBack.Category.Restrictions"
            const val VALID_FROM = "DeDriverLicenseBack.Category.ValidFrom"
            const val VALID_UNTIL = "DeDriverLicenseBack.Category.ValidUntil"
        }

        /**
         * These are the same literals passed to findField above; they must be kept in sync by
         * hand.
         */
        object FieldNames {
            const val RESTRICTIONS = "Restrictions"
            const val VALID_FROM = "ValidFrom"
            const val VALID_UNTIL = "ValidUntil"
        }
    }

    /**
     * Holds one sub-document per category, each found by the DOCUMENT_TYPE of its nested class.
     */
    class Categories(document: GenericDocument) : DocumentModel(document) {
        override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

        /**
         * For A the lookup searches for a sub-document named "A". A missing required category
         * throws NullPointerException via !! and stops construction before the later categories
         * are examined.
         */
        val a: A = findDocument(document, A.DOCUMENT_TYPE)!!.let { A(it) }
        val a1: A1 = findDocument(document, A1.DOCUMENT_TYPE)!!.let { A1(it) }
        val a2: A2 = findDocument(document, A2.DOCUMENT_TYPE)!!.let { A2(it) }
        val am: AM = findDocument(document, AM.DOCUMENT_TYPE)!!.let { AM(it) }
        val b: B = findDocument(document, B.DOCUMENT_TYPE)!!.let { B(it) }
        /**
         * B1 is the only category read with ?. instead of !!, so its absence leaves b1 null while
         * every other category stays mandatory.
         */
        val b1: B1? = findDocument(document, B1.DOCUMENT_TYPE)?.let { B1(it) }
        val be: BE = findDocument(document, BE.DOCUMENT_TYPE)!!.let { BE(it) }
        val c: C = findDocument(document, C.DOCUMENT_TYPE)!!.let { C(it) }
        val c1: C1 = findDocument(document, C1.DOCUMENT_TYPE)!!.let { C1(it) }
        val c1E: C1E = findDocument(document, C1E.DOCUMENT_TYPE)!!.let { C1E(it) }
        val ce: CE = findDocument(document, CE.DOCUMENT_TYPE)!!.let { CE(it) }
        val d: D = findDocument(document, D.DOCUMENT_TYPE)!!.let { D(it) }
        val d1: D1 = findDocument(document, D1.DOCUMENT_TYPE)!!.let { D1(it) }
        val d1E: D1E = findDocument(document, D1E.DOCUMENT_TYPE)!!.let { D1E(it) }
        val de: DE = findDocument(document, DE.DOCUMENT_TYPE)!!.let { DE(it) }
        val l: L = findDocument(document, L.DOCUMENT_TYPE)!!.let { L(it) }
        /**
         * This is the last lookup: all sixteen required categories must be present for Categories,
         * and therefore DeDriverLicenseBack, to construct.
         */
        val t: T = findDocument(document, T.DOCUMENT_TYPE)!!.let { T(it) }

        companion object {
            const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories"
            /**
             * This is the key the outer class's findDocument searches for; the normalized form
             * adds the outer type name as a prefix.
             */
            const val DOCUMENT_TYPE = "Categories"
        }

        /**
         * Like every category subclass, A adds only its type name; its fields are inherited from
         * Category.
         */
        class A(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.A"
                const val DOCUMENT_TYPE = "A"
            }
        }

        class A1(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.A1"
                const val DOCUMENT_TYPE = "A1"
            }
        }

        class A2(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.A2"
                const val DOCUMENT_TYPE = "A2"
            }
        }

        class AM(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.AM"
                const val DOCUMENT_TYPE = "AM"
            }
        }

        class B(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.B"
                const val DOCUMENT_TYPE = "B"
            }
        }

        /**
         * B1 has the same shape as the other categories; its optionality lives only in the b1
         * property of Categories, not in this class.
         */
        class B1(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.B1"
                const val DOCUMENT_TYPE = "B1"
            }
        }

        class BE(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.BE"
                const val DOCUMENT_TYPE = "BE"
            }
        }

        class C(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.C"
                const val DOCUMENT_TYPE = "C"
            }
        }

        class C1(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.C1"
                const val DOCUMENT_TYPE = "C1"
            }
        }

        /**
         * Worked example of the naming pattern: the raw key "C1E" becomes the normalized
         * "DeDriverLicenseBack.Categories.C1E", which is the outer type, the group, then the key,
         * separated by dots.
         */
        class C1E(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.C1E"
                const val DOCUMENT_TYPE = "C1E"
            }
        }

        class CE(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.CE"
                const val DOCUMENT_TYPE = "CE"
            }
        }

        class D(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.D"
                const val DOCUMENT_TYPE = "D"
            }
        }

        class D1(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.D1"
                const val DOCUMENT_TYPE = "D1"
            }
        }

        class D1E(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.D1E"
                const val DOCUMENT_TYPE = "D1E"
            }
        }

        class DE(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.DE"
                const val DOCUMENT_TYPE = "DE"
            }
        }

        class L(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.L"
                const val DOCUMENT_TYPE = "L"
            }
        }

        /**
         * T is the last of the seventeen subclasses. Adding a category needs a class of this shape
         * plus a matching property in Categories.
         */
        class T(document: GenericDocument) : Category(document) {
            override fun getRequiredDocumentType(): String = DOCUMENT_TYPE

            companion object {
                const val DOCUMENT_NORMALIZED_TYPE = "DeDriverLicenseBack.Categories.T"
                const val DOCUMENT_TYPE = "T"
            }
        }
    }
}
