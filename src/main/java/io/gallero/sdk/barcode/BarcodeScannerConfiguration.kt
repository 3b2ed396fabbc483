/*
 * Holds barcode scanner settings and converts them to and from a Parcel, a string-keyed map and a
 * JSONObject, which goes through JsonMapConverter into the map constructor. The map constructor
 * gives each missing key the same default as the primary constructor, and toJson writes all six
 * keys under the same names. writeToParcel and Creator.createFromParcel must handle fields in one
 * fixed order: format configuration count and parcelables, then document format count and enum
 * names, then the flags and engine mode. clone copies each format configuration through its own
 * clone and puts the document formats into a new list.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable

import io.gallero.sdk.common.ToJsonConfiguration

import json.JsonMapConverter

import annotations.ApiModel

import org.json.JSONArray
import org.json.JSONObject

/**
 * All properties are vars and the data class copy() shares the lists, so instances passed around
 * can change in place; use clone for an independent copy.
 */
@ApiModel
data class BarcodeScannerConfiguration(
    /// Format configurations for barcode types.
    var barcodeFormatConfigurations: List<BarcodeFormatConfigurationBase> = listOf(BarcodeFormatCommonConfiguration()),

    /// Formats of barcode documents that the barcode scanner should extract.
    var extractedDocumentFormats: List<BarcodeDocumentFormat> =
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
        ),

    /// If `onlyAcceptDocuments` is `true` the barcode scanner will only accept barcodes
    /// that correspond to a document format selected in `extractedDocumentFormats`.
    var onlyAcceptDocuments: Boolean = false,

    /// If `returnBarcodeImage` is `true` the barcode image is returned as well.
    /// Defaults to `false`.
    var returnBarcodeImage: Boolean = false,

    var engineMode: BarcodeScannerEngineMode = BarcodeScannerEngineMode.NEXT_GEN,
    var optimizedForOverlays: Boolean = false
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerConfiguration> = Creator()

        /**
         * Each call returns a new instance, so the create extension can mutate the result without
         * touching other callers.
         */
        @JvmStatic
        fun default(): io.gallero.sdk.barcode.BarcodeScannerConfiguration {
            return BarcodeScannerConfiguration()
        }
    }

    class Creator : Parcelable.Creator<BarcodeScannerConfiguration> {
        /**
         * Reads values in exactly the order writeToParcel writes them; any change to one side must
         * be mirrored in the other.
         */
        override fun createFromParcel(parcel: Parcel): BarcodeScannerConfiguration {
            val sourceBarcodeFormatConfigurationsLen = parcel.readInt()
            val tempBarcodeFormatConfigurations = ArrayList<BarcodeFormatConfigurationBase>(sourceBarcodeFormatConfigurationsLen)
            for (i in 0 until sourceBarcodeFormatConfigurationsLen) {
                // Each element is read with this class's class loader so its concrete subclass can
                // be rebuilt; a null entry throws at the !! check.
                tempBarcodeFormatConfigurations.add(parcel.readParcelable<BarcodeFormatConfigurationBase>(BarcodeScannerConfiguration::class.java.classLoader)!!)
            }

            val sourceExtractedDocumentFormatsLen = parcel.readInt()
            val tempExtractedDocumentFormats = ArrayList<BarcodeDocumentFormat>(sourceExtractedDocumentFormatsLen)
            for (i in 0 until sourceExtractedDocumentFormatsLen) {
                // Names come from documentFormat.name in writeToParcel; an unknown name makes
                // valueOf throw IllegalArgumentException.
                tempExtractedDocumentFormats.add(BarcodeDocumentFormat.valueOf(parcel.readString()!!))
            }

            // The argument order onlyAcceptDocuments, returnBarcodeImage, engineMode,
            // optimizedForOverlays matches the write order; any nonzero int is read as true.
            return BarcodeScannerConfiguration(
                tempBarcodeFormatConfigurations,
                tempExtractedDocumentFormats,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                BarcodeScannerEngineMode.valueOf(parcel.readString()!!),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BarcodeScannerConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Casts are unchecked: a key that is present but holds null or a value of the wrong type
     * throws instead of falling back to the default. For example, {"onlyAcceptDocuments": true}
     * with no other keys yields the default lists, true, false, NEXT_GEN and false.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        barcodeFormatConfigurations = if (source.containsKey("barcodeFormatConfigurations")) {
            (source["barcodeFormatConfigurations"] as List<Any?>).map {
                // Each list element must itself be a string-keyed map.
                BarcodeFormatConfigurationBase(it as Map<String, Any>)
            }.toList()
        } else listOf(BarcodeFormatCommonConfiguration()),
        extractedDocumentFormats = if (source.containsKey("extractedDocumentFormats")) {
            (source["extractedDocumentFormats"] as List<Any?>).map {
                // Values here go through fromJson, while the parcel path uses the enum name.
                BarcodeDocumentFormat.fromJson(it as String)
            }.toList()
        } else listOf(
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
        onlyAcceptDocuments = if (source.containsKey("onlyAcceptDocuments")) {
            source["onlyAcceptDocuments"] as Boolean
        } else false,
        returnBarcodeImage = if (source.containsKey("returnBarcodeImage")) {
            source["returnBarcodeImage"] as Boolean
        } else false,
        engineMode = if (source.containsKey("engineMode")) {
            BarcodeScannerEngineMode.fromJson(source["engineMode"] as String)
        } else BarcodeScannerEngineMode.NEXT_GEN,
        optimizedForOverlays = if (source.containsKey("optimizedForOverlays")) {
            source["optimizedForOverlays"] as Boolean
        } else false
    )

    /**
     * Delegates to the map constructor, so the same defaults and cast rules apply.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    fun clone(): BarcodeScannerConfiguration {
        // Each format configuration is cloned so later edits to the copy do not reach this
        // instance.
        var newBarcodeFormatConfigurations = ArrayList<BarcodeFormatConfigurationBase>(barcodeFormatConfigurations.size)
        for (formatConfiguration in barcodeFormatConfigurations) {
            newBarcodeFormatConfigurations.add(formatConfiguration.clone())
        }
        var newExtractedDocumentFormats = ArrayList<BarcodeDocumentFormat>(extractedDocumentFormats.size)
        // Enum values are shared singletons, so copying the references is enough; only the list
        // itself is new.
        for (documentFormat in extractedDocumentFormats) {
            newExtractedDocumentFormats.add(documentFormat)
        }
        return BarcodeScannerConfiguration(
            newBarcodeFormatConfigurations,
            newExtractedDocumentFormats,
            onlyAcceptDocuments,
            returnBarcodeImage,
            engineMode,
            optimizedForOverlays
        )
    }

    /**
     * config is passed only to the format configurations; document formats and engine mode
     * serialize through their own toJson.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        val jsonArrayBarcodeFormatConfigurations = JSONArray()
        for (item in barcodeFormatConfigurations) {
            jsonArrayBarcodeFormatConfigurations.put(item.toJson(config))
        }
        // Keys match those the map constructor reads, so a JSONObject from this method can be
        // passed back to the JSONObject constructor.
        json.put("barcodeFormatConfigurations", jsonArrayBarcodeFormatConfigurations)
        val jsonArrayExtractedDocumentFormats = JSONArray()
        for (documentFormat in extractedDocumentFormats) {
            jsonArrayExtractedDocumentFormats.put(documentFormat.toJson())
        }
        json.put("extractedDocumentFormats", jsonArrayExtractedDocumentFormats)
        json.put("onlyAcceptDocuments", onlyAcceptDocuments)
        json.put("returnBarcodeImage", returnBarcodeImage)
        json.put("engineMode", engineMode.toJson())
        json.put("optimizedForOverlays", optimizedForOverlays)
        return json
    }

    override fun describeContents(): Int {
        // Returns 0 because no field carries special parcel contents such as file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(barcodeFormatConfigurations.size)
        for (item in barcodeFormatConfigurations) {
            // writeParcelable records the concrete class before its data, which lets
            // readParcelable restore subclasses.
            out.writeParcelable(item, flags)
        }
        out.writeInt(extractedDocumentFormats.size)
        for (documentFormat in extractedDocumentFormats) {
            out.writeString(documentFormat.name)
        }
        // Booleans are written as 1 or 0 ints, read back as nonzero tests.
        out.writeInt(if (onlyAcceptDocuments) 1 else 0)
        out.writeInt(if (returnBarcodeImage) 1 else 0)
        out.writeString(engineMode.name)
        out.writeInt(if (optimizedForOverlays) 1 else 0)
    }
}
