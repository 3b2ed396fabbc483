/*
 * Wraps an image held outside the JVM, identified only by a UUID, and passes image work to
 * external functions keyed by that ID. The constructor opens a reference and can take a strong
 * reference at the same time; close() releases it. serialize() turns the reference into text and
 * takes a serialized reference, which deserialize() and fromSerializedReference() later upgrade.
 * JSON, Parcel and string round trips all go through this serialize/deserialize pair unless the
 * image bytes are embedded. Once closed, uniqueId is null, and equality, hashing and serialization
 * fall back to their invalid-ID forms.
 */
package io.gallero.sdk.core

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import json.JsonMapConverter
import codec.ByteCodec
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class ImageRef internal constructor(
        uniqueId: UUID,
        acquireStrong: Boolean
) : Parcelable, AutoCloseable {

    @Throws(JSONException::class)
    fun toJson(
            imageSerializationMode: ImageSerializationMode
    ): JSONObject {
        // REFERENCE mode stores only the ID string, and through serialize() it takes a new
        // serialized reference on every call. BUFFER mode embeds the encoded image and its info,
        // or JSONObject.NULL when info() returns null. fromJson reads the buffer back without
        // using the ID.
        return when (imageSerializationMode) {
            ImageSerializationMode.REFERENCE -> {
                JSONObject().put(Keys.UNIQUE_ID, this.serialize())
            }
            ImageSerializationMode.BUFFER -> {
                JSONObject().apply {
                    put(Keys.BUFFER, ByteCodec.encode(this@ImageRef.encodeImage()))
                    put(Keys.IMAGE_INFO, this@ImageRef.info()?.toJson() ?: JSONObject.NULL)
                }
            }
        }
    }

    /**
     * Null means the reference was closed or was built with the invalid ID. The setter is private,
     * so only init and close() change it.
     */
    var uniqueId: UUID? = uniqueId
        private set

    private object Keys {
        const val UNIQUE_ID = "uniqueId"
        const val BUFFER = "buffer"
        const val IMAGE_INFO = "imageInfo"
    }

    /**
     * The invalid ID is mapped to null first, so no strong reference is taken for it. Later calls
     * then treat it the same as a closed reference.
     */
    init {
        if (this.uniqueId == INVALID_UNIQUE_ID) {
            // Invalid UUIDs should always be null.
            this.uniqueId = null
        }
        this.uniqueId?.let {
            if (acquireStrong) CREATOR.acquireStrongReference(it)
        }
    }

    external fun hibernate()

    private fun acquireSerializedReference() {
        CREATOR.acquireSerializedReference(uniqueId!!)
    }

    private fun upgradeSerializedReference() {
        CREATOR.upgradeSerializedReference(uniqueId!!)
    }

    /**
     * Requires an open reference: with a null ID, the !! throws before anything is cleared. After
     * clearing, close() releases the strong reference and sets the ID to null.
     */
    fun clear() {
        CREATOR.clear(uniqueId!!)
        close()
    }

    /**
     * Only the first call releases anything. It sets the ID to null, so every later call returns
     * early.
     */
    override fun close() {
        val id = uniqueId ?: return
        CREATOR.releaseStrongReference(id)
        uniqueId = null
    }

    override fun equals(other: Any?): Boolean {
        // Compares only IDs, so two closed references are equal to each other. hashCode keeps this
        // consistent by mapping a null ID to 0.
        return uniqueId == (other as? ImageRef)?.uniqueId
    }

    /**
     * Logs only when the reference was never closed, then closes it so the strong reference is
     * released.
     */
    fun finalize() {
        if (uniqueId != null) {
            LoggerProvider.logger.d(
                    "GalleroSDK",
                    "ImageRef with unique ID ${uniqueId} was closed by the finalizer. " +
                            "Calling ImageRef.close() as soon as the ImageRef is no longer needed" +
                            " may significantly reduce app memory usage."
            )
        }
        close()
    }

    override fun hashCode(): Int {
        return uniqueId?.hashCode() ?: 0
    }

    fun serialize(): String {
        // A closed reference serializes to the invalid ID string. deserialize turns that string
        // back into a closed reference without upgrading anything.
        uniqueId ?: return INVALID_UNIQUE_ID.toString()

        acquireSerializedReference()
        return uniqueId.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Always writes a non-null string, which createFromParcel relies on when it applies !!.
        parcel.writeString(serialize())
    }

    override fun describeContents(): Int {
        return 0
    }

    external fun encodeImage(
            options: EncodeImageOptions = EncodeImageOptions()
    ): ByteArray

    external fun toBitmap(): Bitmap?

    external fun saveImage(
            path: String,
            options: SaveImageOptions = SaveImageOptions()
    ): Boolean

    external fun clone(): ImageRef?

    external fun info(): ImageInfo?

    companion object CREATOR : Parcelable.Creator<ImageRef> {
        // The sentinel that init compares against; any reference created with it ends up with a
        // null ID.
        private val INVALID_UNIQUE_ID: UUID = UUID(0, 0)

        @JvmStatic
        external fun acquireSerializedReference(serialized: UUID): Boolean

        @JvmStatic
        @Throws(IOException::class)
        fun fromInputStream(
                inputStream: InputStream,
                options: BufferImageLoadOptions = BufferImageLoadOptions()
        ): ImageRef? {
            // Reads the whole stream into memory before decoding, and does not close the stream.
            return ImageRef.fromEncodedBuffer(inputStream.readBytes(), options)
        }

        /**
         * Creates a reference for [uniqueId] and upgrades its serialized
         * reference unless the ID is the invalid one.
         */
        @JvmStatic
        fun fromSerializedReference(uniqueId: UUID): ImageRef {
            // Passing false skips the strong acquire in init. upgradeSerializedReference is then
            // called instead, and only for a valid ID.
            val ref = ImageRef(uniqueId, false)
            if (ref.uniqueId != null) {
                ref.upgradeSerializedReference()
            }
            return ref
        }

        /**
         * Parses [source] as a UUID and restores the reference from it.
         */
        @JvmStatic
        fun deserialize(source: String): ImageRef {
            return fromSerializedReference(UUID.fromString(source))
        }

        override fun createFromParcel(parcel: Parcel): ImageRef? {
            return ImageRef.deserialize(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImageRef?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        external fun releaseStrongReference(id: UUID): Boolean

        @JvmStatic
        external fun upgradeSerializedReference(id: UUID): Boolean

        @JvmStatic
        private external fun acquireStrongReference(id: UUID): Boolean

        @JvmStatic
        private external fun clear(id: UUID)

        @JvmStatic
        external fun fromPath(
                path: String,
                options: PathImageLoadOptions = PathImageLoadOptions()
        ): ImageRef?

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(source: JSONObject): ImageRef {
            return fromJson(JsonMapConverter.toMap(source))
        }

        // Restores the image from an encoded buffer if present, else from its serialized unique ID.
        @JvmStatic
        fun fromJson(source: Map<String, Any?>): ImageRef {
            // A buffer is loaded with BufferLoadMode.LAZY, and the !! throws if fromEncodedBuffer
            // returns null. Without a buffer key, the unique ID key must be present, because
            // getValue throws NoSuchElementException otherwise.
            return if (source.containsKey(Keys.BUFFER)) {
                fromEncodedBuffer(
                        ByteCodec.decode(source.getValue(Keys.BUFFER) as String),
                        BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY)
                )!!
            } else {
                deserialize(source.getValue(Keys.UNIQUE_ID) as String)
            }
        }

        @JvmStatic
        external fun fromEncodedBuffer(
                buffer: ByteArray,
                options: BufferImageLoadOptions = BufferImageLoadOptions()
        ): ImageRef?

        @JvmStatic
        external fun fromNv21(
                buffer: ByteArray,
                width: Int,
                height: Int,
                options: RawImageLoadOptions = RawImageLoadOptions()
        ): ImageRef

        @JvmStatic
        external fun fromBitmap(
                bitmap: Bitmap,
                options: BasicImageLoadOptions = BasicImageLoadOptions()
        ): ImageRef

        @JvmStatic
        external fun setStorageCryptingProvider(coreStreamProvider: CoreStreamProvider?)

        @JvmStatic
        external fun setHibernationCacheDirPath(path: String?)

        @JvmStatic
        external fun setHibernationJpegQuality(quality: Int)

        @JvmStatic
        external fun releaseAllImages()

    }
}
