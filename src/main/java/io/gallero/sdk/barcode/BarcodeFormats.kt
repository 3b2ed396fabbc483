/*
 * Offers fixed lists of barcode formats, grouped by kind, as companion properties that need no
 * instance. The lists overlap: oned and pharma share CODE_32, PHARMA_CODE, PZN_7 and PZN_8, common
 * draws only from formats in oned or twod, and all holds every format of the other lists plus
 * GS1_COMPOSITE. An instance carries no fields, so the map and JSON constructors ignore their
 * input and toJson gives an empty object. The parcel form is a single int that CREATOR reads and
 * discards.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import json.JsonMapConverter
import annotations.ApiModel
import org.json.JSONObject

/**
 * Predefined groups of barcode formats.
 */
@ApiModel
class BarcodeFormats(

) : Parcelable {

    /**
     * The map is accepted only so this class has the same constructors as the other models;
     * nothing in it is read.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    constructor(source: Map<String, Any>) : this(
    )

    /**
     * The JSON is converted to a map and then ignored by the map constructor.
     */
    constructor(json: JSONObject) : this(JsonMapConverter.toMap(json))

    /**
     * With no state, a fresh instance is a full copy.
     */
    fun clone(): BarcodeFormats = BarcodeFormats()

    /**
     * The config argument is unused and the result has no keys, not even "_type".
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes one int so the parcel is not empty; createFromParcel reads exactly this one int,
        // which keeps reads and writes matched.
        dest.writeInt(1)
    }

    companion object {
        @JvmStatic
        val oned: List<BarcodeFormat> = listOf(
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_11,
            BarcodeFormat.CODE_25,
            BarcodeFormat.CODE_32,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATABAR,
            BarcodeFormat.DATABAR_EXPANDED,
            BarcodeFormat.DATABAR_LIMITED,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.IATA_2_OF_5,
            BarcodeFormat.INDUSTRIAL_2_OF_5,
            BarcodeFormat.ITF,
            BarcodeFormat.MSI_PLESSEY,
            BarcodeFormat.PHARMA_CODE,
            BarcodeFormat.PZN_7,
            BarcodeFormat.PZN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E
        )

        /**
         * Eight two-dimensional formats, none of which is also in oned.
         */
        @JvmStatic
        val twod: List<BarcodeFormat> = listOf(
            BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.MAXI_CODE,
            BarcodeFormat.MICRO_QR_CODE,
            BarcodeFormat.MICRO_PDF_417,
            BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE,
            BarcodeFormat.RMQR_CODE
        )

        /**
         * Five postal formats, none shared with oned or twod.
         */
        @JvmStatic
        val postal: List<BarcodeFormat> = listOf(
            BarcodeFormat.AUSTRALIA_POST,
            BarcodeFormat.JAPAN_POST,
            BarcodeFormat.ROYAL_MAIL,
            BarcodeFormat.ROYAL_TNT_POST,
            BarcodeFormat.USPS_INTELLIGENT_MAIL
        )

        /**
         * Four of these five are also in oned; PHARMA_CODE_TWO_TRACK is found only here and in
         * all.
         */
        @JvmStatic
        val pharma: List<BarcodeFormat> = listOf(
            BarcodeFormat.CODE_32,
            BarcodeFormat.PHARMA_CODE,
            BarcodeFormat.PHARMA_CODE_TWO_TRACK,
            BarcodeFormat.PZN_7,
            BarcodeFormat.PZN_8
        )

        /**
         * Seventeen formats, each taken from oned or twod, leaving out less common ones such as
         * CODE_11, MSI_PLESSEY and RMQR_CODE.
         */
        @JvmStatic
        val common: List<BarcodeFormat> = listOf(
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

        /**
         * Thirty-six formats: the 21 of oned, 8 of twod, 5 of postal, PHARMA_CODE_TWO_TRACK and
         * GS1_COMPOSITE, which appears in no other list.
         */
        @JvmStatic
        val all: List<BarcodeFormat> = listOf(
            BarcodeFormat.AUSTRALIA_POST,
            BarcodeFormat.AZTEC,
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_11,
            BarcodeFormat.CODE_25,
            BarcodeFormat.CODE_32,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.DATABAR,
            BarcodeFormat.DATABAR_EXPANDED,
            BarcodeFormat.DATABAR_LIMITED,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.GS1_COMPOSITE,
            BarcodeFormat.IATA_2_OF_5,
            BarcodeFormat.INDUSTRIAL_2_OF_5,
            BarcodeFormat.ITF,
            BarcodeFormat.JAPAN_POST,
            BarcodeFormat.MAXI_CODE,
            BarcodeFormat.MICRO_PDF_417,
            BarcodeFormat.MICRO_QR_CODE,
            BarcodeFormat.MSI_PLESSEY,
            BarcodeFormat.PDF_417,
            BarcodeFormat.PHARMA_CODE,
            BarcodeFormat.PHARMA_CODE_TWO_TRACK,
            BarcodeFormat.PZN_7,
            BarcodeFormat.PZN_8,
            BarcodeFormat.QR_CODE,
            BarcodeFormat.RMQR_CODE,
            BarcodeFormat.ROYAL_MAIL,
            BarcodeFormat.ROYAL_TNT_POST,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.USPS_INTELLIGENT_MAIL
        )

        /**
         * Same as calling the empty constructor.
         */
        @JvmStatic
        fun default_(): BarcodeFormats = BarcodeFormats()

        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormats> {
            // A lambda invoked on the spot: it consumes the int from writeToParcel, then returns a
            // new instance.
            override fun createFromParcel(parcel: Parcel) = {
                    parcel.readInt()
                    BarcodeFormats(
                    )
            }()

            // Gives an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<BarcodeFormats?> =
                arrayOfNulls(size)
        }
    }
}
