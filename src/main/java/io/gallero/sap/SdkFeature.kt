/*
 * Maps each SDK feature to a single-bit long code and resolves a code back to its feature through
 * a lookup map that the companion fills once from all entries. Lookup only matches exact codes, so
 * an unknown value throws.
 */
package io.gallero.sap

enum class SdkFeature(val code: Long) {
    NoSdkFeature(-0x80000000L),
    PayformDetection(0x00000001),
    EdgeDetection(0x00000002),
    EdgeDetectionUI(0x00000004),
    ImageProcessing(0x00000008),
    OCR(0x00000010),
    DataIntelligence(0x00000020),
    PDFCreation(0x00000040),
    CloudUpload(0x00000080),
    CreditCardRecognition(0x00000100),
    Barcode(0x00000200),
    W2Detection(0x00000400),
    Check(0x00000800),
    InvoiceDetection(0x00001000),
    MRZRecognition(0x00002000),
    MedicalCertRecognition(0x00004000),
    MultipleObjectsDetection(0x00008000),
    TextOrientationDetection(0x00010000),
    EHICRecognition(0x00020000),
    IdCardScanning(0x00040000),
    TextLineRecognition(0x00100000),
    FeatureLicensePlateScanning(0x00200000),
    FeatureDriverLicenseRecognition(0x00400000),
    ;

    companion object {
        private val codeToFeature = mutableMapOf<Long, SdkFeature>()

        init {
            for (foo in entries) {
                codeToFeature[foo.code] = foo
            }
        }

        @JvmStatic
        fun getByCode(code: Long): SdkFeature {
            // error throws IllegalStateException; a combined mask such as 0x3 (PayformDetection
            // plus EdgeDetection) has no entry and throws too.
            return codeToFeature[code] ?: error("No SdkFeature for code: $code")
        }
    }
}
