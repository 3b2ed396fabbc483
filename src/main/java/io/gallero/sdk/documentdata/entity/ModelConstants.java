/*
 * Holds two fixed lookup tables that turn the dotted keys of scanned document data into
 * human-readable text. fieldProps maps a field key such as "DePassport.Surname" to a label and a
 * display state, and docProps maps a document or group key such as "DePassport" to a title. Both
 * maps are built once in the static initializer from Kotlin pairs and are not reassigned
 * afterwards. The first path segment of every field key is itself a key in docProps, so the text
 * before the first dot of a field key finds its document's title. The two getters on the single
 * INSTANCE return these same static maps, so callers going through INSTANCE and callers reading
 * the static fields share one table.
 */
package io.gallero.sdk.documentdata.entity;

import propertypairs.DocumentPropertiesPairs;
import propertypairs.FieldPropertiesPairs;

import io.gallero.genericdocument.entity.DocumentProperties;
import io.gallero.genericdocument.entity.FieldProperties;
import io.gallero.genericdocument.entity.FieldProperties.DisplayState;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import androidx.annotation.NonNull;

/**
 * Shaped like a Kotlin object: a final class with one shared INSTANCE whose getters expose static
 * state rather than per-instance fields. Both fields are final and assigned only in the static
 * block, so each lookup is against the entries written there. A key that is not listed is absent,
 * and Map.get returns null for it. This holds for a misspelled field key, and equally for a
 * document key written with different letter case, because keys are compared as exact strings.
 */
public final class ModelConstants {

    /**
     * Static initializers run in source order, so this instance is constructed before the static
     * block fills fieldProps and docProps. The getters still return filled maps because they read
     * the static fields when called rather than copying them at construction. A constructor that
     * stored either map in an instance field would capture null instead.
     */
    @NonNull
    public static final ModelConstants INSTANCE = new ModelConstants();

    /**
     * Field key to display metadata, keyed by "Document.Field" paths, with some deeper paths under
     * DeDriverLicenseBack. Labels repeat across documents: "Birth date", for instance, belongs to
     * MRZ, the ID card front, the passport, the driver license front and more. Only the full key
     * tells these entries apart, so lookups must use the whole path and not the label.
     */
    @NonNull
    public static final Map<String, FieldProperties> fieldProps;

    /**
     * Document or group key to its display title, for example "DePassport" to "German Travel
     * Passport" or "DeDriverLicenseBack.Categories.C1E" to "C1E". It is assigned after fieldProps
     * in the static block, so it is still null for any code that runs earlier in class
     * initialization, such as the INSTANCE construction.
     */
    @NonNull
    public static final Map<String, DocumentProperties> docProps;

    /**
     * Instance accessor for the static docProps map. It hands back the very object the static
     * field refers to, with no copy or wrapper made here. A lookup through
     * ModelConstants.INSTANCE.getDocProps() and one through ModelConstants.docProps therefore
     * reach the same entries in the same order.
     */
    @NonNull
    public final Map<String, DocumentProperties> getDocProps() {
        return docProps;
    }

    /**
     * Companion of getDocProps for field metadata, returning the static fieldProps map itself.
     * Given the key "MRZ.BirthDate", the returned map yields the FieldProperties built from the
     * label "Birth date" and DisplayState.AlwaysVisible. Given a key that is not in the table,
     * such as "DePassport.Height", Map.get returns null rather than a default entry, even though
     * "DeIdCardBack.Height" and "DeResidencePermitBack.Height" exist.
     */
    @NonNull
    public final Map<String, FieldProperties> getFieldProps() {
        // The same direct return as in getDocProps: no per-call copy is made here, so every caller
        // of this method and every reader of the static field share one map object.
        return fieldProps;
    }

    static {
        // Kotlin's vararg mapOf builds an insertion-ordered map, so iterating fieldProps follows
        // the order written here: MRZ fields first, then one block per document side, ending with
        // the German health insurance card front. If two pairs shared a key, the later one would
        // replace the earlier without any error, so a new key has to be unique; as written, each
        // key appears exactly once. Most entries go through FieldPropertiesPairs.pair, whose
        // arguments are the label, the display state and then the key, the reverse of the
        // key-first TuplesKt.to form used for "MRZ.BirthDate" and "DeIdCardFront.MaidenName".
        // "DeIdCardFront.MaidenName" is the only entry marked VisibleIfNotEmpty; every other
        // entry, including "DePassport.MaidenName", is AlwaysVisible.
        fieldProps = MapsKt.mapOf(
                TuplesKt.to("MRZ.BirthDate", new FieldProperties("Birth date", DisplayState.AlwaysVisible)),
                FieldPropertiesPairs.pair("Check digit birth date", DisplayState.AlwaysVisible, "MRZ.CheckDigitBirthDate"),
                FieldPropertiesPairs.pair("Check digit document number", DisplayState.AlwaysVisible, "MRZ.CheckDigitDocumentNumber"),
                FieldPropertiesPairs.pair("Check digit expiry date", DisplayState.AlwaysVisible, "MRZ.CheckDigitExpiryDate"),
                FieldPropertiesPairs.pair("Check digit general", DisplayState.AlwaysVisible, "MRZ.CheckDigitGeneral"),
                FieldPropertiesPairs.pair("Check digit personal number", DisplayState.AlwaysVisible, "MRZ.CheckDigitPersonalNumber"),
                FieldPropertiesPairs.pair("Date of issuance", DisplayState.AlwaysVisible, "MRZ.DateOfIssuance"),
                FieldPropertiesPairs.pair("Document number", DisplayState.AlwaysVisible, "MRZ.DocumentNumber"),
                FieldPropertiesPairs.pair("Document type", DisplayState.AlwaysVisible, "MRZ.DocumentType"),
                FieldPropertiesPairs.pair("Document type code", DisplayState.AlwaysVisible, "MRZ.DocumentTypeCode"),
                FieldPropertiesPairs.pair("Expire date", DisplayState.AlwaysVisible, "MRZ.ExpiryDate"),
                FieldPropertiesPairs.pair("Gender", DisplayState.AlwaysVisible, "MRZ.Gender"),
                FieldPropertiesPairs.pair("Given names", DisplayState.AlwaysVisible, "MRZ.GivenNames"),
                FieldPropertiesPairs.pair("Issuing authority", DisplayState.AlwaysVisible, "MRZ.IssuingAuthority"),
                FieldPropertiesPairs.pair("Language code", DisplayState.AlwaysVisible, "MRZ.LanguageCode"),
                FieldPropertiesPairs.pair("Nationality", DisplayState.AlwaysVisible, "MRZ.Nationality"),
                FieldPropertiesPairs.pair("Office of issuance", DisplayState.AlwaysVisible, "MRZ.OfficeOfIssuance"),
                FieldPropertiesPairs.pair("TD1 Optional field (line 2)", DisplayState.AlwaysVisible, "MRZ.Optional1"),
                FieldPropertiesPairs.pair("TD1 Optional field (line 3)", DisplayState.AlwaysVisible, "MRZ.Optional2"),
                FieldPropertiesPairs.pair("PIN code", DisplayState.AlwaysVisible, "MRZ.PINCode"),
                FieldPropertiesPairs.pair("Personal number", DisplayState.AlwaysVisible, "MRZ.PersonalNumber"),
                FieldPropertiesPairs.pair("Surname", DisplayState.AlwaysVisible, "MRZ.Surname"),
                FieldPropertiesPairs.pair("Travel document type", DisplayState.AlwaysVisible, "MRZ.TravelDocType"),
                FieldPropertiesPairs.pair("Travel document type variant", DisplayState.AlwaysVisible, "MRZ.TravelDocTypeVariant"),
                FieldPropertiesPairs.pair("Unknown", DisplayState.AlwaysVisible, "MRZ.Unknown"),
                FieldPropertiesPairs.pair("Version number", DisplayState.AlwaysVisible, "MRZ.VersionNumber"),
                FieldPropertiesPairs.pair("MRV-A/MRV-B (Travel Visa) Optional field", DisplayState.AlwaysVisible, "MRZ.VisaOptional"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "DeIdCardFront.BirthDate"),
                FieldPropertiesPairs.pair("Birthplace", DisplayState.AlwaysVisible, "DeIdCardFront.Birthplace"),
                FieldPropertiesPairs.pair("Card access number", DisplayState.AlwaysVisible, "DeIdCardFront.CardAccessNumber"),
                FieldPropertiesPairs.pair("Expiry date", DisplayState.AlwaysVisible, "DeIdCardFront.ExpiryDate"),
                FieldPropertiesPairs.pair("Given names", DisplayState.AlwaysVisible, "DeIdCardFront.GivenNames"),
                FieldPropertiesPairs.pair("Document ID", DisplayState.AlwaysVisible, "DeIdCardFront.ID"),
                TuplesKt.to("DeIdCardFront.MaidenName", new FieldProperties("Maiden name", DisplayState.VisibleIfNotEmpty)),
                FieldPropertiesPairs.pair("Nationality", DisplayState.AlwaysVisible, "DeIdCardFront.Nationality"),
                FieldPropertiesPairs.pair("Photo image", DisplayState.AlwaysVisible, "DeIdCardFront.Photo"),
                FieldPropertiesPairs.pair("Signature image", DisplayState.AlwaysVisible, "DeIdCardFront.Signature"),
                FieldPropertiesPairs.pair("Surname", DisplayState.AlwaysVisible, "DeIdCardFront.Surname"),
                FieldPropertiesPairs.pair("Address", DisplayState.AlwaysVisible, "DeIdCardBack.Address"),
                FieldPropertiesPairs.pair("Eye color", DisplayState.AlwaysVisible, "DeIdCardBack.EyeColor"),
                FieldPropertiesPairs.pair("Height", DisplayState.AlwaysVisible, "DeIdCardBack.Height"),
                FieldPropertiesPairs.pair("Issue date", DisplayState.AlwaysVisible, "DeIdCardBack.IssueDate"),
                FieldPropertiesPairs.pair("Issuing authority", DisplayState.AlwaysVisible, "DeIdCardBack.IssuingAuthority"),
                FieldPropertiesPairs.pair("Pseudonym", DisplayState.AlwaysVisible, "DeIdCardBack.Pseudonym"),
                FieldPropertiesPairs.pair("Raw MRZ text value", DisplayState.AlwaysVisible, "DeIdCardBack.RawMRZ"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "DePassport.BirthDate"),
                FieldPropertiesPairs.pair("Birthplace", DisplayState.AlwaysVisible, "DePassport.Birthplace"),
                FieldPropertiesPairs.pair("Country code", DisplayState.AlwaysVisible, "DePassport.CountryCode"),
                FieldPropertiesPairs.pair("Expiry date", DisplayState.AlwaysVisible, "DePassport.ExpiryDate"),
                FieldPropertiesPairs.pair("Gender", DisplayState.AlwaysVisible, "DePassport.Gender"),
                FieldPropertiesPairs.pair("Given names", DisplayState.AlwaysVisible, "DePassport.GivenNames"),
                FieldPropertiesPairs.pair("Document ID", DisplayState.AlwaysVisible, "DePassport.ID"),
                FieldPropertiesPairs.pair("Issue date", DisplayState.AlwaysVisible, "DePassport.IssueDate"),
                FieldPropertiesPairs.pair("Issuing authority", DisplayState.AlwaysVisible, "DePassport.IssuingAuthority"),
                FieldPropertiesPairs.pair("Maiden name", DisplayState.AlwaysVisible, "DePassport.MaidenName"),
                FieldPropertiesPairs.pair("Nationality", DisplayState.AlwaysVisible, "DePassport.Nationality"),
                FieldPropertiesPairs.pair("Passport type", DisplayState.AlwaysVisible, "DePassport.PassportType"),
                FieldPropertiesPairs.pair("Photo image", DisplayState.AlwaysVisible, "DePassport.Photo"),
                FieldPropertiesPairs.pair("Raw MRZ text value", DisplayState.AlwaysVisible, "DePassport.RawMRZ"),
                FieldPropertiesPairs.pair("Signature image", DisplayState.AlwaysVisible, "DePassport.Signature"),
                FieldPropertiesPairs.pair("Surname", DisplayState.AlwaysVisible, "DePassport.Surname"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "DeDriverLicenseFront.BirthDate"),
                FieldPropertiesPairs.pair("Birthplace", DisplayState.AlwaysVisible, "DeDriverLicenseFront.Birthplace"),
                FieldPropertiesPairs.pair("Expiry date", DisplayState.AlwaysVisible, "DeDriverLicenseFront.ExpiryDate"),
                FieldPropertiesPairs.pair("Given names", DisplayState.AlwaysVisible, "DeDriverLicenseFront.GivenNames"),
                FieldPropertiesPairs.pair("Document ID", DisplayState.AlwaysVisible, "DeDriverLicenseFront.ID"),
                FieldPropertiesPairs.pair("Issue date", DisplayState.AlwaysVisible, "DeDriverLicenseFront.IssueDate"),
                FieldPropertiesPairs.pair("Issuing authority", DisplayState.AlwaysVisible, "DeDriverLicenseFront.IssuingAuthority"),
                FieldPropertiesPairs.pair("Driver's license categories", DisplayState.AlwaysVisible, "DeDriverLicenseFront.LicenseCategories"),
                FieldPropertiesPairs.pair("Photo image", DisplayState.AlwaysVisible, "DeDriverLicenseFront.Photo"),
                FieldPropertiesPairs.pair("Serial number", DisplayState.AlwaysVisible, "DeDriverLicenseFront.SerialNumber"),
                FieldPropertiesPairs.pair("Signature image", DisplayState.AlwaysVisible, "DeDriverLicenseFront.Signature"),
                FieldPropertiesPairs.pair("Surname", DisplayState.AlwaysVisible, "DeDriverLicenseFront.Surname"),
                FieldPropertiesPairs.pair("Driver's license restrictions", DisplayState.AlwaysVisible, "DeDriverLicenseBack.Restrictions"),
                FieldPropertiesPairs.pair("Restrictions", DisplayState.AlwaysVisible, "DeDriverLicenseBack.Category.Restrictions"),
                FieldPropertiesPairs.pair("Valid from", DisplayState.AlwaysVisible, "DeDriverLicenseBack.Category.ValidFrom"),
                FieldPropertiesPairs.pair("Valid until", DisplayState.AlwaysVisible, "DeDriverLicenseBack.Category.ValidUntil"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "DeResidencePermitFront.BirthDate"),
                FieldPropertiesPairs.pair("Card access number", DisplayState.AlwaysVisible, "DeResidencePermitFront.CardAccessNumber"),
                FieldPropertiesPairs.pair("Expiry date", DisplayState.AlwaysVisible, "DeResidencePermitFront.ExpiryDate"),
                FieldPropertiesPairs.pair("Gender", DisplayState.AlwaysVisible, "DeResidencePermitFront.Gender"),
                FieldPropertiesPairs.pair("Given names (Name, row 2)", DisplayState.AlwaysVisible, "DeResidencePermitFront.GivenNames"),
                FieldPropertiesPairs.pair("Document ID", DisplayState.AlwaysVisible, "DeResidencePermitFront.ID"),
                FieldPropertiesPairs.pair("Nationality", DisplayState.AlwaysVisible, "DeResidencePermitFront.Nationality"),
                FieldPropertiesPairs.pair("Photo image", DisplayState.AlwaysVisible, "DeResidencePermitFront.Photo"),
                FieldPropertiesPairs.pair("Place of issue", DisplayState.AlwaysVisible, "DeResidencePermitFront.PlaceOfIssue"),
                FieldPropertiesPairs.pair("Remarks", DisplayState.AlwaysVisible, "DeResidencePermitFront.Remarks"),
                FieldPropertiesPairs.pair("Signature image", DisplayState.AlwaysVisible, "DeResidencePermitFront.Signature"),
                FieldPropertiesPairs.pair("Surname (Name, row 1)", DisplayState.AlwaysVisible, "DeResidencePermitFront.Surname"),
                FieldPropertiesPairs.pair("Title type", DisplayState.AlwaysVisible, "DeResidencePermitFront.TitleType"),
                FieldPropertiesPairs.pair("Valid from date", DisplayState.AlwaysVisible, "DeResidencePermitFront.ValidFrom"),
                FieldPropertiesPairs.pair("Address", DisplayState.AlwaysVisible, "DeResidencePermitBack.Address"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "DeResidencePermitBack.BirthDate"),
                FieldPropertiesPairs.pair("Birthplace", DisplayState.AlwaysVisible, "DeResidencePermitBack.Birthplace"),
                FieldPropertiesPairs.pair("Eye color", DisplayState.AlwaysVisible, "DeResidencePermitBack.EyeColor"),
                FieldPropertiesPairs.pair("Gender", DisplayState.AlwaysVisible, "DeResidencePermitBack.Gender"),
                FieldPropertiesPairs.pair("Height", DisplayState.AlwaysVisible, "DeResidencePermitBack.Height"),
                FieldPropertiesPairs.pair("Issuing authority", DisplayState.AlwaysVisible, "DeResidencePermitBack.IssuingAuthority"),
                FieldPropertiesPairs.pair("Nationality", DisplayState.AlwaysVisible, "DeResidencePermitBack.Nationality"),
                FieldPropertiesPairs.pair("Raw MRZ text value", DisplayState.AlwaysVisible, "DeResidencePermitBack.RawMRZ"),
                FieldPropertiesPairs.pair("Remarks", DisplayState.AlwaysVisible, "DeResidencePermitBack.Remarks"),
                FieldPropertiesPairs.pair("Barcode image", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.Barcode"),
                FieldPropertiesPairs.pair("Birth date", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.BirthDate"),
                FieldPropertiesPairs.pair("Card number", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.CardNumber"),
                FieldPropertiesPairs.pair("Country code", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.CountryCode"),
                FieldPropertiesPairs.pair("Expiry date", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.ExpiryDate"),
                FieldPropertiesPairs.pair("Given names", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.GivenNames"),
                FieldPropertiesPairs.pair("Issuer name", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.IssuerName"),
                FieldPropertiesPairs.pair("Issuer number", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.IssuerNumber"),
                FieldPropertiesPairs.pair("Personal number", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.PersonalNumber"),
                FieldPropertiesPairs.pair("Signature image", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.Signature"),
                FieldPropertiesPairs.pair("Surname", DisplayState.AlwaysVisible, "EuropeanHealthInsuranceCard.Surname"),
                FieldPropertiesPairs.pair("Card access number", DisplayState.AlwaysVisible, "DeHealthInsuranceCardFront.CardAccessNumber"),
                FieldPropertiesPairs.pair("Issuer name", DisplayState.AlwaysVisible, "DeHealthInsuranceCardFront.IssuerName"),
                FieldPropertiesPairs.pair("Issuer number", DisplayState.AlwaysVisible, "DeHealthInsuranceCardFront.IssuerNumber"),
                FieldPropertiesPairs.pair("Name", DisplayState.AlwaysVisible, "DeHealthInsuranceCardFront.Name"),
                FieldPropertiesPairs.pair("Personal number", DisplayState.AlwaysVisible, "DeHealthInsuranceCardFront.PersonalNumber")

        );
        // Keys are either a bare document type, such as "DePassport", or a dotted path below one,
        // such as "DeDriverLicenseBack.Categories.A" under "DeDriverLicenseBack.Categories".
        // Category entries here use the segment Categories, while the field keys above use
        // Category. Each string is matched exactly, with no prefix or case folding. The last two
        // entries are the European and the German health insurance cards, each with its own label
        // and key. Insertion order is
        // kept, so iteration lists parent keys before their children as written.
        docProps = MapsKt.mapOf(DocumentPropertiesPairs.pair("MRZ Fields", "MRZ"),
                DocumentPropertiesPairs.pair("German ID Card, Front Side", "DeIdCardFront"),
                DocumentPropertiesPairs.pair("German ID Card, Back Side", "DeIdCardBack"),
                DocumentPropertiesPairs.pair("German Travel Passport", "DePassport"),
                DocumentPropertiesPairs.pair("German Driver License, Front Side", "DeDriverLicenseFront"),
                DocumentPropertiesPairs.pair("German Driver License, Back Side", "DeDriverLicenseBack"),
                DocumentPropertiesPairs.pair("Categories", "DeDriverLicenseBack.Categories"),
                DocumentPropertiesPairs.pair("A", "DeDriverLicenseBack.Categories.A"),
                DocumentPropertiesPairs.pair("A1", "DeDriverLicenseBack.Categories.A1"),
                DocumentPropertiesPairs.pair("A2", "DeDriverLicenseBack.Categories.A2"),
                DocumentPropertiesPairs.pair("AM", "DeDriverLicenseBack.Categories.AM"),
                DocumentPropertiesPairs.pair("B", "DeDriverLicenseBack.Categories.B"),
                DocumentPropertiesPairs.pair("B1", "DeDriverLicenseBack.Categories.B1"),
                DocumentPropertiesPairs.pair("BE", "DeDriverLicenseBack.Categories.BE"),
                DocumentPropertiesPairs.pair("C", "DeDriverLicenseBack.Categories.C"),
                DocumentPropertiesPairs.pair("C1", "DeDriverLicenseBack.Categories.C1"),
                DocumentPropertiesPairs.pair("C1E", "DeDriverLicenseBack.Categories.C1E"),
                DocumentPropertiesPairs.pair("CE", "DeDriverLicenseBack.Categories.CE"),
                DocumentPropertiesPairs.pair("D", "DeDriverLicenseBack.Categories.D"),
                DocumentPropertiesPairs.pair("D1", "DeDriverLicenseBack.Categories.D1"),
                DocumentPropertiesPairs.pair("D1E", "DeDriverLicenseBack.Categories.D1E"),
                DocumentPropertiesPairs.pair("DE", "DeDriverLicenseBack.Categories.DE"),
                DocumentPropertiesPairs.pair("L", "DeDriverLicenseBack.Categories.L"),
                DocumentPropertiesPairs.pair("T", "DeDriverLicenseBack.Categories.T"),
                DocumentPropertiesPairs.pair("German Residence Permit (Aufenthaltstitel), Front Side", "DeResidencePermitFront"),
                DocumentPropertiesPairs.pair("German Residence Permit (Aufenthaltstitel), Back Side", "DeResidencePermitBack"),
                DocumentPropertiesPairs.pair("European Health Insurance Card", "EuropeanHealthInsuranceCard"),
                DocumentPropertiesPairs.pair("German Health Insurance Card, Front Side",  "DeHealthInsuranceCardFront")
                );
    }
}
