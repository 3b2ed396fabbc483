package codec

import java.util.Base64

/**
 * How the model classes write binary data (raw barcode bytes, encoded image buffers) into JSON:
 * as a Base64 string.
 */
object ByteCodec {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    @JvmStatic
    fun decode(encoded: String): ByteArray = Base64.getDecoder().decode(encoded)
}
