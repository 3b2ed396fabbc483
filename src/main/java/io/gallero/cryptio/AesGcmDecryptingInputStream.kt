/*
 * Decrypts an AES-GCM stream on read by passing the wrapped stream's bytes through a native cipher
 * held by a Long handle. Input is read into a fixed buffer, and bufferOffset advances only by the
 * count the native side reports as consumed, so unconsumed bytes are offered again on the next
 * read. Once the wrapped stream is exhausted, the native side is called with no input until it
 * yields nothing, and then the authentication tag is checked. close releases the handle.
 */
package io.gallero.cryptio

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

class AesGcmDecryptingInputStream(
    inputStream: InputStream, key: ByteArray, iv: ByteArray? = null, bufferSize: Int = 4096
) : FilterInputStream(inputStream) {

    private val buffer = ByteArray(bufferSize)
    private var singleByte = ByteArray(1)

    private var bytesBuffered = 0
    private var bufferOffset = 0
    private var finished = false

    private var nativeHandle: Long = create(key, iv)

    /**
     * A zero handle means native setup failed. A key length other than 16 or 32 is reported as the
     * cause; anything else is reported as a general failure.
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
        // The field is zeroed before release, so the instance no longer holds the released handle.
        nativeHandle = 0
        release(handle)
        super.close()
    }

    override fun read(): Int {
        if (read(singleByte, 0, 1) == -1) {
            return -1
        }
        // Masking keeps a byte such as -1 (0xFF) from being mistaken for end of stream; it is
        // returned as 255.
        return singleByte[0].toInt() and 0xFF
    }


    override fun read(output: ByteArray, offset: Int, length: Int): Int {
        // Once the tag has been verified, later calls return -1 directly.
        if (finished) {
            return -1
        }

        if (length == 0) {
            return 0
        }

        // The buffer is refilled only after every buffered byte has been consumed. At end of
        // input, bytesBuffered becomes -1.
        if (bufferOffset == bytesBuffered) {
            bufferOffset = 0
            bytesBuffered = `in`.read(buffer)
        }

        // At end of input, no buffer and a zero length are passed, so the call can only return
        // output the native side has not yet delivered.
        val bytesRead = update(
            nativeHandle,
            if (bytesBuffered != -1) buffer else null, if (bytesBuffered != -1) bufferOffset else 0,
            if (bytesBuffered != -1) bytesBuffered - bufferOffset else 0,
            output, offset, length
        )

        if (bytesRead == -1) {
            throw IOException("Failed to decrypt data")
        }

        // Zero output after the wrapped stream has ended is the signal to verify the tag. A failed
        // check throws instead of reporting a normal end of stream.
        if (bytesRead == 0 && bytesBuffered == -1) {
            if (!finish(nativeHandle)) {
                throw IOException("Authentication tag failed to verify")
            }
            finished = true
            return -1
        }

        bufferOffset += lastBytesRead(nativeHandle)
        return bytesRead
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
