package io.gallero.sdk.mc

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.core.ImageRef
import io.gallero.sdk.document.DocumentDetectionResult
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONArray
import org.json.JSONObject
import androidx.annotation.NonNull
import androidx.annotation.Nullable

/**
 * The result of the medical certificate scanning operation on the input image.
 * <br>
 * Contains the detection result and the cropped image.
 */
@ApiModel
data class MedicalCertificateScanningResult(

        /**
         * If set to "true", the delivered input image was successfully identified as a medical certificate document.
         */
        val scanningSuccessful: Boolean = false,

        /**
         * The MedicalCertificatePatientInfoBox result containing the patient info fields.
         */
        @NonNull
        val patientInfoBox: MedicalCertificatePatientInfoBox,

        /**
         * The array of checkbox cells with parsed information.
         */
        @NonNull
        val checkBoxes: List<MedicalCertificateCheckBox>,

        /**
         * The array of cells with date results.
         */
        @NonNull
        val dates: List<MedicalCertificateDateRecord>,

        /**
         * The form type of the medical certificate.
         */
        @NonNull
        val formType: MedicalCertificateFormType = MedicalCertificateFormType.UNKNOWN,

        /**
         * Field containing information about the rotation of the medical certificate when creating the cropped medical certificate image. The rotation is given by the number of 90-degree clock-wise turns.
         * For example, if the document orientation is upside down, the field value is equal to 2.
         */
        val clockwiseRotations: Int = 0,

        /**
         * The cropped medical certificate image.
         */
        @Nullable
        val croppedImage: ImageRef? = null,

        /**
         * The X-axis scale factor between cropped image resolution and actual document region resolution in the original image passed for the scanning.
         */
        val scaleX: Double = 1.0,

        /**
         * The Y-axis scale factor between cropped image resolution and actual document region resolution in the original image passed for the scanning.
         */
        val scaleY: Double = 1.0,

        /**
         * SDK document detection result, if available.
         */
        @Nullable
        val documentDetectionResult: DocumentDetectionResult? = null
) : AutoCloseable, Parcelable {

    // Internal state to check if already closed.
    private var _closed: Boolean = false

    /**
     * Only patientInfoBox, checkBoxes, dates and documentDetectionResult are required keys;
     * getValue throws NoSuchElementException when one is absent. Every other key falls back to the
     * same default as the primary constructor.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            scanningSuccessful = if (source.containsKey("scanningSuccessful")) source["scanningSuccessful"] as Boolean else false,

            patientInfoBox = MedicalCertificatePatientInfoBox(source.getValue("patientInfoBox") as Map<String, Any?>),

            checkBoxes = (source.getValue("checkBoxes") as List<Any?>).map {
                MedicalCertificateCheckBox(it as Map<String, Any?>)
            }.toMutableList(),

            dates = (source.getValue("dates") as List<Any?>).map {
                MedicalCertificateDateRecord(it as Map<String, Any?>)
            }.toMutableList(),

            formType = if (source.containsKey("formType")) {
                MedicalCertificateFormType.fromJson(source["formType"] as String)
            } else {
                MedicalCertificateFormType.UNKNOWN
            },

            clockwiseRotations = if (source.containsKey("clockwiseRotations")) (source["clockwiseRotations"] as Number).toInt() else 0,

            croppedImage = if (source.containsKey("croppedImage") && source["croppedImage"] != JSONObject.NULL) {
                ImageRef.CREATOR.fromJson(source["croppedImage"] as Map<String, Any?>)
            } else null,

            scaleX = if (source.containsKey("scaleX")) (source["scaleX"] as Number).toDouble() else 1.0,

            scaleY = if (source.containsKey("scaleY")) (source["scaleY"] as Number).toDouble() else 1.0,

            documentDetectionResult = if (source.getValue("documentDetectionResult") != JSONObject.NULL) {
                // The key must be present even when there is no detection result; JSONObject.NULL
                // stands for null. toJson always writes it, so its own output reads back.
                DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any>)
            } else null
    )

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * Creates a deep copy of the [MedicalCertificateScanningResult] object.
     *
     * @return the deep copy of this [MedicalCertificateScanningResult] object
     */
    @NonNull
    fun clone(): MedicalCertificateScanningResult {
        // croppedImage is cloned as well, so close() on either object leaves the other's image
        // open.
        return MedicalCertificateScanningResult(
                scanningSuccessful = scanningSuccessful,
                patientInfoBox = patientInfoBox.deepCopy(),
                checkBoxes = checkBoxes.map { it.deepCopy() },
                dates = dates.map { it.deepCopy() },

                formType = formType,
                clockwiseRotations = clockwiseRotations,
                croppedImage = croppedImage?.clone(),
                scaleX = scaleX,
                scaleY = scaleY,
                documentDetectionResult = documentDetectionResult?.clone()
        )
    }

    /**
     * Safe to call more than once; only croppedImage is released. _closed is declared in the body,
     * so it is not part of equals, hashCode or copy.
     */
    override fun close() {
        if (_closed) {
            return /* Already closed! */
        }
        croppedImage?.close()
        _closed = true
    }


    /**
     * Creates a [JSONObject] from this [MedicalCertificateScanningResult] object.
     *
     */
    @NonNull
    fun toJson(@NonNull config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("scanningSuccessful", scanningSuccessful)

            put("patientInfoBox", patientInfoBox.toJson(config))

            put("checkBoxes", JSONArray().apply {
                checkBoxes.forEach { checkBox ->
                    put(checkBox.toJson(config))
                }
            })

            put("dates", JSONArray().apply {
                dates.forEach { record ->
                    put(record.toJson(config))
                }
            })

            put("formType", formType.toJson())

            put("clockwiseRotations", clockwiseRotations)

            // When images are not serialized the key is left out; when they are and the image is
            // null it is written as JSONObject.NULL.
            if (config.serializeImages) {
                put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }

            put("scaleX", scaleX)

            put("scaleY", scaleY)

            // Always written, even as JSONObject.NULL, because the map constructor reads this key
            // with getValue.
            put("documentDetectionResult", documentDetectionResult?.toJson(config) ?: JSONObject.NULL)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly; Parcel
     * holds no field names.
     */
    override fun writeToParcel(@NonNull dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(if (scanningSuccessful) 1 else 0)

            patientInfoBox.writeToParcel(this, flags)

            // The count comes before the items so the reader knows how many to read, for example 3
            // followed by three checkbox records.
            writeInt(checkBoxes.size)
            checkBoxes.forEach { checkBox ->
                checkBox.writeToParcel(this, flags)
            }

            writeInt(dates.size)
            dates.forEach { record ->
                record.writeToParcel(this, flags)
            }

            // Written by enum constant name and read back with valueOf, so renaming a constant
            // breaks parcels written before the rename.
            writeString(formType.name)

            writeInt(clockwiseRotations)

            // writeParcelable also handles null, which readParcelable returns as null.
            writeParcelable(croppedImage, flags)

            writeDouble(scaleX)

            writeDouble(scaleY)

            writeParcelable(documentDetectionResult, flags)

        }
    }

    class Creator : Parcelable.Creator<MedicalCertificateScanningResult> {
        @NonNull
        override fun createFromParcel(@NonNull src: Parcel): MedicalCertificateScanningResult {
            return MedicalCertificateScanningResult(
                    scanningSuccessful = src.readInt() != 0,

                    patientInfoBox = MedicalCertificatePatientInfoBox.CREATOR.createFromParcel(src),

                    checkBoxes = src.readInt().let { size ->
                        ArrayList<MedicalCertificateCheckBox>(size).apply {
                            repeat(size) {
                                this.add(MedicalCertificateCheckBox.CREATOR.createFromParcel(src))
                            }
                        }
                    },

                    dates = src.readInt().let { size ->
                        ArrayList<MedicalCertificateDateRecord>(size).apply {
                            repeat(size) {
                                this.add(MedicalCertificateDateRecord.CREATOR.createFromParcel(src))
                            }
                        }
                    },

                    formType = MedicalCertificateFormType.valueOf(src.readString()!!),

                    clockwiseRotations = src.readInt(),

                    croppedImage = src.readParcelable(MedicalCertificateScanningResult::class.java.classLoader),

                    scaleX = src.readDouble(),

                    scaleY = src.readDouble(),

                    documentDetectionResult = src.readParcelable(MedicalCertificateScanningResult::class.java.classLoader)
            )
        }

        @NonNull
        override fun newArray(size: Int): Array<MedicalCertificateScanningResult?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        @NonNull
        val CREATOR: Parcelable.Creator<MedicalCertificateScanningResult> = Creator()
    }

}
