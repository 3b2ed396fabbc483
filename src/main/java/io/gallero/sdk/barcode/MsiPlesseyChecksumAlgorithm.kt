package io.gallero.sdk.barcode

enum class MsiPlesseyChecksumAlgorithm {
    /** Validate using Modulo 10 checksum algorithm. */
    MOD_10,
    /** Validate using IBM Modulo 11 checksum algorithm. */
    MOD_11_IBM,
    /** Validate using NCR Modulo 11 checksum algorithm. */
    MOD_11_NCR,
    /** Validate using 2 Modulo 10 checksum algorithms. */
    MOD_10_10,
    /** Validate using Modulo 11 IBM and Modulo 10 checksum algorithms. */
    MOD_11_10_IBM,
    /** Validate using Modulo 11 NCR and Modulo 10 checksum algorithms. */
    MOD_11_10_NCR;

    /** Returns the JSON representation, which is the constant's name. */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf accepts only these exact constant names, case-sensitive. Any other string throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun fromJson(json: String): MsiPlesseyChecksumAlgorithm = valueOf(json)
    }
}
