/*
 * Carries the outcome of scanning a European Health Insurance Card, a list of recognized fields
 * plus an overall status, and converts it to and from JSON, plain maps and Android Parcels. JSON
 * input is first turned into a map by JsonMapConverter, and the map constructors then rebuild each
 * Field and the status, so JSON reading and map reading share one path. Enums are written by name
 * and read back with valueOf, which throws IllegalArgumentException for any string that matches no
 * constant. Parcel reading and writing must keep the same order of values, because the reading
 * side uses no keys.
 */
package io.gallero.sdk.ehicscanner

import android.os.Parcel
import android.os.Parcelable
import annotations.ApiModel
import factory.DefaultFactory
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import org.json.JSONArray
import org.json.JSONObject

@ApiModel
data class EuropeanHealthInsuranceCardRecognitionResult(val fields: List<Field>, val status: RecognitionStatus = RecognitionStatus.FAILED_DETECTION) :
    Parcelable {
    enum class RecognitionStatus {
        /** Recognition was successful. */
        SUCCESS,

        /** Recognition failed at the detection step. */
        FAILED_DETECTION,

        /** Recognition finished with incomplete validation. */
        INCOMPLETE_VALIDATION;
        /**
         * The serialized form is the constant's name, for example INCOMPLETE_VALIDATION, which
         * fromJson turns back into the constant through valueOf.
         */
        fun toJson(): String {
            return name
        }

        companion object  {
            @JvmStatic
            @DefaultFactory
            fun fromJson(json: String): RecognitionStatus {
                return valueOf(json)
            }
        }
    }
    /**
     * Builds a new list holding a copy of each Field, while the status enum constant is shared
     * because constants are singletons.
     */
    fun clone(): EuropeanHealthInsuranceCardRecognitionResult {
        return EuropeanHealthInsuranceCardRecognitionResult(fields.map { it.clone() }, status)
    }

    /**
     * Writes the fields as a JSON array in list order, each built by Field.toJson with the same
     * config, and writes the status by name; an empty list gives an empty array.
     */
    fun toJson (config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        val fields_array = JSONArray()
        for (fields_el in this.fields) {
            fields_array.put(fields_el.toJson(config))
        }
        json.put("fields", fields_array)
        json.put("status", status.toJson())
        return json
    }
    @ApiModel
    data class Field(val type: FieldType, val value: String, val confidence: Double, val validationStatus: ValidationStatus = ValidationStatus.NOT_VALIDATED) :
        Parcelable {
        /**
         * Field validation status object.
         */
        enum class ValidationStatus {
            /**
             * Field was not validated.
             */
            NOT_VALIDATED,

            /**
             * Field is not valid.
             */
            FAILURE,

            /**
             * Field is valid.
             */
            SUCCESS,

            /**
             * Field is valid and its value was confirmed.
             */
            CONFIRMED;
            fun toJson(): String {
                return name
            }

            companion object  {
                @JvmStatic
                @DefaultFactory
                fun fromJson(json: String): ValidationStatus {
                    return valueOf(json)
                }
            }
        }
        /**
         * Field type enum.
         */
        enum class FieldType {
            /** Document field surname. */
            SURNAME,

            /** Document field given name. */
            GIVEN_NAME,

            /** Document field birth date. */
            DATE_OF_BIRTH,

            /** Document field PERSONAL_IDENTIFICATION_NUMBER. */
            PERSONAL_IDENTIFICATION_NUMBER,

            /** Document field INSTITUTION_NUMBER. */
            INSTITUTION_NUMBER,

            /** Document field INSTITUTION_NAME. */
            INSTITUTION_NAME,

            /** Document field CARD_NUMBER. */
            CARD_NUMBER,

            /** Document field CARD_EXPIRATION_DATE. */
            CARD_EXPIRATION_DATE,

            /** Document field COUNTRY. */
            COUNTRY;
            fun toJson(): String {
                return name
            }

            companion object  {
                @JvmStatic
                @DefaultFactory
                fun fromJson(json: String): FieldType {
                    return valueOf(json)
                }
            }
        }
        /**
         * Builds a Field from a map. Type, value and confidence must be present, or getValue
         * throws NoSuchElementException, and values of the wrong type fail the casts. Confidence
         * is accepted as any Number, so an integer 1 becomes 1.0. A missing validationStatus key
         * defaults to NOT_VALIDATED.
         */
        constructor(source: Map<String, Any?>) : this(
            type=FieldType.fromJson(source.getValue("type") as String), 
            value=source.getValue("value") as String, 
            confidence=(source.getValue("confidence") as Number).toDouble(), 
            validationStatus=if (source.containsKey("validationStatus")) ValidationStatus.fromJson(source.get("validationStatus") as String) else ValidationStatus.NOT_VALIDATED
        ) {
        }
        /**
         * All four properties are immutable values, so the copy refers to the same strings and
         * enum constants.
         */
        fun clone(): Field {
            return Field(type, value, confidence, validationStatus)
        }

        constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

        fun toJson (config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
            val json = JSONObject()
            json.put("type", type.toJson())
            json.put("value", value)
            json.put("confidence", confidence)
            json.put("validationStatus", validationStatus.toJson())
            return json
        }

        override fun describeContents() = 0

        class Creator : Parcelable.Creator<Field> {

            /**
             * Reads values in the exact order writeToParcel writes them: type name, value,
             * confidence, then validation status name. A null string read from the parcel fails
             * the !! check.
             */
            override fun createFromParcel(source: Parcel): Field {
                return Field(type=FieldType.valueOf(source.readString()!!), value=source.readString()!!, confidence=source.readDouble(), validationStatus=ValidationStatus.valueOf(source.readString()!!))
            }

            override fun newArray(size: Int): Array<Field?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Enums are written by name, not ordinal, so reordering the constants does not change what
         * is stored in the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeString(value)
            dest.writeDouble(confidence)
            dest.writeString(validationStatus.name)
        }
        companion object {
            /**
             * Android looks up this static CREATOR field to rebuild Field instances from a Parcel.
             */
            @JvmField val CREATOR: Parcelable.Creator<Field> = Creator()
        }
    }

    /**
     * Every element of the "fields" list must itself be a map, or the cast fails. A missing
     * "fields" key throws, while a missing "status" key defaults to FAILED_DETECTION, matching the
     * primary constructor's default.
     */
    constructor(source: Map<String, Any?>) : this(fields = (source.getValue("fields") as List<Any?>).map { it -> Field(it as Map<String, Any?>) }.toList(), status=if (source.containsKey("status")) RecognitionStatus.fromJson(source.get("status") as String) else RecognitionStatus.FAILED_DETECTION) {
    }

    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<EuropeanHealthInsuranceCardRecognitionResult> {

        override fun createFromParcel(source: Parcel): EuropeanHealthInsuranceCardRecognitionResult {
            // The count written first by writeToParcel tells how many Field records follow before
            // the status string.
            var field_fields_size = source.readInt()
            var field_fields_mut = ArrayList<Field>(field_fields_size).apply {
                repeat(field_fields_size) {
                    add(Field.CREATOR.createFromParcel(source))
                }
            }
            var field_status = RecognitionStatus.valueOf(source.readString()!!)
            return EuropeanHealthInsuranceCardRecognitionResult(fields=field_fields_mut, status=field_status)
        }



        override fun newArray(size: Int): Array<EuropeanHealthInsuranceCardRecognitionResult?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Writes the field count, then each Field through its own writeToParcel, then the status name,
     * which is the layout createFromParcel expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.fields.size)
        for (el in this.fields) {
            el.writeToParcel(dest, flags)
        }
        dest.writeString(status.name)
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EuropeanHealthInsuranceCardRecognitionResult> = Creator()
    }
}
