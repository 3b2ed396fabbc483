package io.gallero.sdk.barcode

import android.os.Parcelable

/**
 * Sealed, so the companion factory's when can list every 2D format subclass.
 */
sealed class BarcodeFormatTwoDConfigurationBase : BarcodeFormatConfigurationBase(), Parcelable {

    /**
     * The `_type` strings follow their JSON spelling, not the Kotlin class names. For example,
     * "BarcodeFormatQRCodeConfiguration" builds BarcodeFormatQrCodeConfiguration. A missing or
     * unrecognised `_type` throws IllegalArgumentException.
     */
    companion object {

        /**
         * Creates the configuration subclass named by the map's `_type` entry.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): BarcodeFormatTwoDConfigurationBase =
            when (source["_type"]) {
                "BarcodeFormatAztecConfiguration" -> BarcodeFormatAztecConfiguration(source)
                "BarcodeFormatQRCodeConfiguration" -> BarcodeFormatQrCodeConfiguration(source)
                "BarcodeFormatPDF417Configuration" -> BarcodeFormatPdf417Configuration(source)
                "BarcodeFormatMicroPDF417Configuration" -> BarcodeFormatMicroPdf417Configuration(source)
                "BarcodeFormatDataMatrixConfiguration" -> BarcodeFormatDataMatrixConfiguration(source)
                "BarcodeFormatMaxiCodeConfiguration" -> BarcodeFormatMaxiCodeConfiguration(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }

        /**
         * Creates an instance of [BarcodeFormatAztecConfiguration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatAztecConfiguration(): BarcodeFormatAztecConfiguration =
            BarcodeFormatAztecConfiguration()

        /**
         * Creates an instance of [BarcodeFormatDataMatrixConfiguration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatDataMatrixConfiguration(): BarcodeFormatDataMatrixConfiguration =
            BarcodeFormatDataMatrixConfiguration()

        /**
         * Creates an instance of [BarcodeFormatMaxiCodeConfiguration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatMaxiCodeConfiguration(): BarcodeFormatMaxiCodeConfiguration =
            BarcodeFormatMaxiCodeConfiguration()

        /**
         * Creates an instance of [BarcodeFormatMicroPdf417Configuration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatMicroPdf417Configuration(): BarcodeFormatMicroPdf417Configuration =
            BarcodeFormatMicroPdf417Configuration()

        /**
         * Creates an instance of [BarcodeFormatPdf417Configuration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatPdf417Configuration(): BarcodeFormatPdf417Configuration =
            BarcodeFormatPdf417Configuration()

        /**
         * Creates an instance of [BarcodeFormatQrCodeConfiguration] with default property values.
         */
        @JvmStatic
        fun barcodeFormatQrCodeConfiguration(): BarcodeFormatQrCodeConfiguration =
            BarcodeFormatQrCodeConfiguration()
    }

    /**
     * Each subclass narrows the return type to itself, so callers holding the base type still get
     * a copy without casting.
     */
    abstract override fun clone(): BarcodeFormatTwoDConfigurationBase
}
