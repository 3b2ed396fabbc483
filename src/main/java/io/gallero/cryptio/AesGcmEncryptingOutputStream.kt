/*
 * Encrypts everything written through it with AES-GCM, using a native cipher held by a Long
 * handle. Ciphertext goes to the wrapped stream in chunks no larger than the internal buffer. Each
 * write loops until the native side reports all input consumed. close finalises the cipher, drains
 * the remaining output, then closes the wrapped stream and releases the handle, so output from
 * finalisation reaches the wrapped stream only when close runs.
 */
package io.gallero.cryptio

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

class AesGcmEncryptingOutputStream(
    outputStream: OutputStream, key: ByteArray, iv: ByteArray? = null, bufferSize: Int = 4096
) : FilterOutputStream(outputStream) {

    private val singleByte = ByteArray(1)
    private val buffer = ByteArray(bufferSize)

    private var nativeHandle: Long = create(key, iv)

    /**
     * A zero handle means native setup failed; the key length is checked only to choose which
     * error to report.
     */
    init {
        if (nativeHandle == 0L) {
            if (key.size !in arrayOf(16, 32)) {
                throw IllegalArgumentException("Invalid key length. Must be 16 or 32 bytes for AES-128 or AES-256 respectively.")
            }
            throw RuntimeException("Failed to initialize AesGcmOutputStream")
        }
    }

    override fun close() {
        val handle = nativeHandle
        try {
            if (!finish(nativeHandle)) {
                throw IOException("Failed to finalize encryption")
            }

            // Drains finalised output in buffer-sized pieces. A full buffer, such as 4096 bytes at
            // the default size, means more may remain; a shorter return ends the loop.
            do {
                val bytesWritten = update(nativeHandle, null, 0, 0, buffer, 0, buffer.size)
                if (bytesWritten == -1) {
                    throw IOException("Failed to finalize encryption")
                }
                out.write(buffer, 0, bytesWritten)
            } while (bytesWritten >= buffer.size)
        }
        finally {
            // The wrapped stream is closed and the handle released even if finalising or writing throws.
            try {
                out.close()
            } finally {
                release(handle)
                nativeHandle = 0
            }
        }
    }

    override fun write(value: Int) {
        // Only the low eight bits are kept, so 0x1FF is written as the byte 0xFF.
        singleByte[0] = value.toByte()
        write(singleByte, 0, 1)
    }

    override fun write(input: ByteArray, offset: Int, length: Int) {
        var totalOffset = offset
        var remainingLength = length
        while (remainingLength > 0) {
            val bytesWritten =
                update(nativeHandle, input, totalOffset, remainingLength, buffer, 0, buffer.size)
            if (bytesWritten == -1) {
                throw IOException("Failed to encrypt data")
            }
            out.write(buffer, 0, bytesWritten)
            // The offset advances by the bytes the native side consumed, not by the bytes it
            // produced. If 4096 of 10000 are consumed, the next pass starts 4096 further on with
            // 5904 left.
            val bytesRead = lastBytesRead(nativeHandle)
            totalOffset += bytesRead
            remainingLength -= bytesRead
        }
    }

    companion object {
        @JvmStatic
        private external fun init(key: ByteArray, iv: ByteArray?): Long

        @JvmStatic
        private external fun crypt(
            handle: Long, input: ByteArray?, inputOffset: Int, inputLength: Int,
            output: ByteArray, outputOffset: Int, outputLength: Int
        ): Int

        @JvmStatic
        private external fun cryptFinal(handle: Long): Boolean

        @JvmStatic
        private external fun destroy(handle: Long)

        @JvmStatic
        private external fun getLastBytesRead(handle: Long): Int

        @JvmStatic
        fun update(
            handle: Long, input: ByteArray?, inputOffset: Int, inputLength: Int,
            output: ByteArray, outputOffset: Int, outputLength: Int
        ) = crypt(handle, input, inputOffset, inputLength, output, outputOffset, outputLength)

        @JvmStatic
        fun create(key: ByteArray, iv: ByteArray?) = init(key, iv)

        @JvmStatic
        fun finish(handle: Long) = cryptFinal(handle)

        @JvmStatic
        fun release(handle: Long) = destroy(handle)

        @JvmStatic
        fun lastBytesRead(handle: Long) = getLastBytesRead(handle)

    }
}
