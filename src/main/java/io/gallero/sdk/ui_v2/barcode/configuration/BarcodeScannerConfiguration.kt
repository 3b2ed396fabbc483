/*
 * Holds the barcode scanner settings as a mutable, parcelable data class and converts them to and
 * from JSON. A JSONObject is first turned into a map by JsonMapConverter, then the map constructor
 * reads each known key, casts its value and turns enum strings into values through each type's
 * fromJson; absent keys get the same defaults as the primary constructor. toJson writes every
 * property back under those same key names, with enums and list elements going through their own
 * toJson. clone builds an independent instance with fresh lists, and default returns a new
 * all-defaults instance.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.barcode.AustraliaPostCustomerFormat
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.Gs1Handling
import io.gallero.sdk.barcode.MsiPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.UpcEanExtensionBehavior
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every property has a default, so a no-argument call, as default() makes, gives the full standard
 * setup. The two lists are read-only Lists, so a caller narrows the accepted formats by assigning
 * a new list rather than removing entries.
 */
@Stable
@Parcelize
data class BarcodeScannerConfiguration(
    var extractedDocumentFormats: List<BarcodeDocumentFormat> = listOf(
        BarcodeDocumentFormat.AAMVA,
        BarcodeDocumentFormat.BOARDING_PASS,
        BarcodeDocumentFormat.DE_MEDICAL_PLAN,
        BarcodeDocumentFormat.MEDICAL_CERTIFICATE,
        BarcodeDocumentFormat.ID_CARD_PDF_417,
        BarcodeDocumentFormat.SEPA,
        BarcodeDocumentFormat.SWISS_QR,
        BarcodeDocumentFormat.VCARD,
        BarcodeDocumentFormat.GS1,
        BarcodeDocumentFormat.HIBC
    ),
    var onlyAcceptDocuments: Boolean = false,
    var extensions: UpcEanExtensionBehavior = UpcEanExtensionBehavior.ALLOW_ANY,
    var barcodesRegexFilter: String = "",
    var minimumSizeScore: Double = 0.0,
    var minimumTextLength: Int = 0,
    var maximumTextLength: Int = 0,
    var minimum1DBarcodesQuietZone: Int = 10,
    var stripCheckDigits: Boolean = false,
    var useIATA2OF5Checksum: Boolean = true,
    var useCode11Checksum: Boolean = true,
    var barcodeFormats: List<BarcodeFormat> = listOf(
        BarcodeFormat.AZTEC,
        BarcodeFormat.CODABAR,
        BarcodeFormat.CODE_39,
        BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128,
        BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.DATABAR,
        BarcodeFormat.DATABAR_EXPANDED,
        BarcodeFormat.DATABAR_LIMITED,
        BarcodeFormat.EAN_13,
        BarcodeFormat.EAN_8,
        BarcodeFormat.ITF,
        BarcodeFormat.MICRO_QR_CODE,
        BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE,
        BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E
    ),
    var msiPlesseyChecksumAlgorithm: MsiPlesseyChecksumAlgorithm = MsiPlesseyChecksumAlgorithm.MOD_10,
    var australiaPostCustomerFormat: AustraliaPostCustomerFormat = AustraliaPostCustomerFormat.ALPHA_NUMERIC,
    var lowPowerMode: Boolean = false,
    var gs1Handling: Gs1Handling = Gs1Handling.PARSE,
    var returnBarcodeImage: Boolean = true,
) : Parcelable {

    // Delegates to the map constructor after JsonMapConverter converts the object, so both entry
    // points share one set of key names and defaults.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(source = JsonMapConverter.toMap(json))

    // Missing keys fall back to the same defaults as the primary constructor.
    constructor(source: Map<String, Any?>) : this(
        extractedDocumentFormats = if (source.containsKey("extractedDocumentFormats")) {
            (source["extractedDocumentFormats"] as List<Any?>).map { BarcodeDocumentFormat.fromJson(it as String) }.toList()
        } else {
            // This list must stay identical to the primary constructor's default; if they drift, a
            // JSON object without this key would configure differently from default().
            listOf(
                BarcodeDocumentFormat.AAMVA,
                BarcodeDocumentFormat.BOARDING_PASS,
                BarcodeDocumentFormat.DE_MEDICAL_PLAN,
                BarcodeDocumentFormat.MEDICAL_CERTIFICATE,
                BarcodeDocumentFormat.ID_CARD_PDF_417,
                BarcodeDocumentFormat.SEPA,
                BarcodeDocumentFormat.SWISS_QR,
                BarcodeDocumentFormat.VCARD,
                BarcodeDocumentFormat.GS1,
                BarcodeDocumentFormat.HIBC
            )
        },
        onlyAcceptDocuments = if (source.containsKey("onlyAcceptDocuments")) {
            // A key that is present but holds null or another type does not fall back to the
            // default: the cast throws instead. That holds for every key below.
            source["onlyAcceptDocuments"] as Boolean
        } else {
            false
        },
        extensions = if (source.containsKey("extensions")) {
            // The value must be a String, which UpcEanExtensionBehavior.fromJson turns into the
            // enum; the other enum-valued keys follow the same pattern.
            UpcEanExtensionBehavior.fromJson(source["extensions"] as String)
        } else {
            UpcEanExtensionBehavior.ALLOW_ANY
        },
        barcodesRegexFilter = if (source.containsKey("barcodesRegexFilter")) {
            source["barcodesRegexFilter"] as String
        } else {
            ""
        },
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) {
            (source["minimumSizeScore"] as Number).toDouble()
        } else {
            // Numeric keys accept any Number. An integer 1 becomes 1.0 here, and for the Int
            // fields below a decoded 12.7 becomes 12 through toInt.
            0.0
        },
        minimumTextLength = if (source.containsKey("minimumTextLength")) {
            (source["minimumTextLength"] as Number).toInt()
        } else {
            0
        },
        maximumTextLength = if (source.containsKey("maximumTextLength")) {
            (source["maximumTextLength"] as Number).toInt()
        } else {
            0
        },
        minimum1DBarcodesQuietZone = if (source.containsKey("minimum1DBarcodesQuietZone")) {
            (source["minimum1DBarcodesQuietZone"] as Number).toInt()
        } else {
            10
        },
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) {
            source["stripCheckDigits"] as Boolean
        } else {
            false
        },
        useIATA2OF5Checksum = if (source.containsKey("useIATA2OF5Checksum")) {
            source["useIATA2OF5Checksum"] as Boolean
        } else {
            // Both checksum flags default to true when absent, as returnBarcodeImage does, while
            // the other Boolean keys default to false.
            true
        },
        useCode11Checksum = if (source.containsKey("useCode11Checksum")) {
            source["useCode11Checksum"] as Boolean
        } else {
            true
        },
        barcodeFormats = if (source.containsKey("barcodeFormats")) {
            (source["barcodeFormats"] as List<Any?>).map { BarcodeFormat.fromJson(it as String) }.toList()
        } else {
            // Same rule as for the document formats: these 17 entries must match the primary
            // constructor's default list.
            listOf(
                BarcodeFormat.AZTEC,
                BarcodeFormat.CODABAR,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.DATABAR,
                BarcodeFormat.DATABAR_EXPANDED,
                BarcodeFormat.DATABAR_LIMITED,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.ITF,
                BarcodeFormat.MICRO_QR_CODE,
                BarcodeFormat.PDF_417,
                BarcodeFormat.QR_CODE,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E
            )
        },
        msiPlesseyChecksumAlgorithm = if (source.containsKey("msiPlesseyChecksumAlgorithm")) {
            MsiPlesseyChecksumAlgorithm.fromJson(source["msiPlesseyChecksumAlgorithm"] as String)
        } else {
            MsiPlesseyChecksumAlgorithm.MOD_10
        },
        australiaPostCustomerFormat = if (source.containsKey("australiaPostCustomerFormat")) {
            AustraliaPostCustomerFormat.fromJson(source["australiaPostCustomerFormat"] as String)
        } else {
            AustraliaPostCustomerFormat.ALPHA_NUMERIC
        },
        lowPowerMode = if (source.containsKey("lowPowerMode")) {
            source["lowPowerMode"] as Boolean
        } else {
            false
        },
        gs1Handling = if (source.containsKey("gs1Handling")) {
            Gs1Handling.fromJson(source["gs1Handling"] as String)
        } else {
            Gs1Handling.PARSE
        },
        returnBarcodeImage = if (source.containsKey("returnBarcodeImage")) {
            source["returnBarcodeImage"] as Boolean
        } else {
            true
        },
    )

    // Writes all 17 properties, in declaration order, under the same keys the map constructor
    // reads.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // Each list becomes a JSONArray in list order, one toJson result per element. An empty
        // list produces an empty array, and reading that back yields an empty list, not the
        // default formats.
        json.put("extractedDocumentFormats", JSONArray().also { parent ->
            this.extractedDocumentFormats.forEach {
                parent.put(it.toJson())
            }
        })
        json.put("onlyAcceptDocuments", this.onlyAcceptDocuments)
        json.put("extensions", this.extensions.toJson())
        json.put("barcodesRegexFilter", this.barcodesRegexFilter)
        // With the Android org.json API, putting a NaN or infinite double throws JSONException, so
        // such a minimumSizeScore makes the whole call fail.
        json.put("minimumSizeScore", this.minimumSizeScore)
        json.put("minimumTextLength", this.minimumTextLength)
        json.put("maximumTextLength", this.maximumTextLength)
        json.put("minimum1DBarcodesQuietZone", this.minimum1DBarcodesQuietZone)
        json.put("stripCheckDigits", this.stripCheckDigits)
        json.put("useIATA2OF5Checksum", this.useIATA2OF5Checksum)
        json.put("useCode11Checksum", this.useCode11Checksum)
        json.put("barcodeFormats", JSONArray().also { parent ->
            this.barcodeFormats.forEach {
                parent.put(it.toJson())
            }
        })
        json.put("msiPlesseyChecksumAlgorithm", this.msiPlesseyChecksumAlgorithm.toJson())
        json.put("australiaPostCustomerFormat", this.australiaPostCustomerFormat.toJson())
        json.put("lowPowerMode", this.lowPowerMode)
        json.put("gs1Handling", this.gs1Handling.toJson())
        json.put("returnBarcodeImage", this.returnBarcodeImage)
        return json
    }

    // Unlike the data class copy(), both lists are rebuilt with map, so the clone never shares a
    // list instance with this object. The remaining values are passed over as they are.
    fun clone(): BarcodeScannerConfiguration = BarcodeScannerConfiguration(
        extractedDocumentFormats = extractedDocumentFormats.map { it },
        onlyAcceptDocuments = onlyAcceptDocuments,
        extensions = extensions,
        barcodesRegexFilter = barcodesRegexFilter,
        minimumSizeScore = minimumSizeScore,
        minimumTextLength = minimumTextLength,
        maximumTextLength = maximumTextLength,
        minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
        stripCheckDigits = stripCheckDigits,
        useIATA2OF5Checksum = useIATA2OF5Checksum,
        useCode11Checksum = useCode11Checksum,
        barcodeFormats = barcodeFormats.map { it },
        msiPlesseyChecksumAlgorithm = msiPlesseyChecksumAlgorithm,
        australiaPostCustomerFormat = australiaPostCustomerFormat,
        lowPowerMode = lowPowerMode,
        gs1Handling = gs1Handling,
        returnBarcodeImage = returnBarcodeImage
    )

    companion object {
        // JvmStatic lets Java callers write BarcodeScannerConfiguration.default() without going
        // through Companion. Each call creates a new instance, so changing its var properties
        // never affects another caller's configuration.
        @JvmStatic
        fun default(): BarcodeScannerConfiguration = BarcodeScannerConfiguration()
    }
}
