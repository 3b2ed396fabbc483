package io.gallero.sdk.mc

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * The parameter configuration for the [MedicalCertificateScanner].
 */

@ApiModel
@Parcelize
data class MedicalCertificateScanningParameters(

        /**
         * Defines whether origin input images must be corrected – cropped and deskewed to the
         * detected document boundary.
         * Default value is `true`.
         *
         * Setting *shouldCropDocument* to false works fine when you pass already cropped images
         * to the medical certificate scanner.
         * If the input image needs a cropping then disabling that could lead to wrong scanning.
         */
        var shouldCropDocument: Boolean = true,

        /**
         * Defines whether the scanner should perform the patient info box data recognition from
         * the German medical certificate image.
         * `false` means to not perform the recognition.
         * Default value is `true`.
         */
        var recognizePatientInfoBox: Boolean = true,

        /**
         * Defines whether the scanner should perform barcode recognition from the German medical
         * certificate image.
         * `false` means to not perform the recognition.
         * Default value is `true`.
         */
        var recognizeBarcode: Boolean = true,

        /**
         * Defines whether the cropped image should be extracted.
         * Default value is `false`.
         */
        var extractCroppedImage: Boolean = false,

        /**
         * Defines whether smart preprocessing of raw input (capturing) images should be performed.
         * Default value is `false`.
         */
        var preprocessInput: Boolean = false

) : Parcelable {

    /**
     * A missing key falls back to the same default as the primary constructor, so these defaults
     * must be changed together with the declarations. A key that is present but holds null or a
     * non-Boolean value fails the cast and throws instead of falling back. For example,
     * {"recognizeBarcode": false} yields true, true, false, false, false.
     */
    constructor(source: Map<String, Any?>) :
            this(
                    shouldCropDocument = if (source.containsKey("shouldCropDocument")) source["shouldCropDocument"] as Boolean else true,
                    recognizePatientInfoBox = if (source.containsKey("recognizePatientInfoBox")) source["recognizePatientInfoBox"] as Boolean else true,
                    recognizeBarcode = if (source.containsKey("recognizeBarcode")) source["recognizeBarcode"] as Boolean else true,
                    extractCroppedImage = if (source.containsKey("extractCroppedImage")) source["extractCroppedImage"] as Boolean else false,
                    preprocessInput = if (source.containsKey("preprocessInput")) source["preprocessInput"] as Boolean else false
            )

    /**
     * JSON input follows the same rules as the map constructor, so absent keys take defaults.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Every field is written, so passing the result back through the JSONObject constructor
     * reproduces the same settings.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("shouldCropDocument", shouldCropDocument)
        json.put("recognizePatientInfoBox", recognizePatientInfoBox)
        json.put("recognizeBarcode", recognizeBarcode)
        json.put("extractCroppedImage", extractCroppedImage)
        json.put("preprocessInput", preprocessInput)
        return json
    }

    /**
     * The fields are mutable, so a copy lets a caller change settings without affecting the
     * instance it came from.
     */
    fun clone() = MedicalCertificateScanningParameters(
            shouldCropDocument = shouldCropDocument,
            recognizePatientInfoBox = recognizePatientInfoBox,
            recognizeBarcode = recognizeBarcode,
            extractCroppedImage = extractCroppedImage,
            preprocessInput = preprocessInput
    )

    companion object {

        // Each call builds a new instance, so changing a returned default never alters the
        // defaults seen by other callers. JvmStatic exposes this as a static method to Java.
        @JvmStatic
        fun default() = MedicalCertificateScanningParameters()
    }

}
