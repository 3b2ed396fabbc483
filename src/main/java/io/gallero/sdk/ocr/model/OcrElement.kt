package io.gallero.sdk.ocr.model

import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

/**
 * Sealed, so every subclass must be declared in this package and module, and each one must also be
 * Parcelable.
 */
sealed class OcrElement : Parcelable {
    /** The text content of the element. */
    abstract val text: String

    /** The internal class name of the OCR element. */
    abstract val _type: String

    /** The text recognition confidence of the element. */
    abstract val confidence: Double

    /** The ROI of the element. */
    abstract val roi: List<PointF>

    companion object {
        // Lets Kotlin callers write OcrElement(map) and Java callers use OcrElement.invoke(map);
        // the map's "_type" picks the concrete class.
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): OcrElement {
            // Dispatches on the "_type" key each subclass writes in toJson. A missing key or an
            // unlisted name throws IllegalArgumentException, so a new subclass needs a branch here
            // and a matching _type.
            return when (source["_type"]) {
                "Glyph" -> Glyph(source)
                "Word" -> Word(source)
                "Line" -> Line(source)
                "Block" -> Block(source)
                "Page" -> Page(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        /**
         * Creates an OCR element instance.
         */
        @JvmStatic
        fun glyph(text: String, confidence: Double, roi: List<PointF>) = Glyph(text, confidence, roi)

        /**
         * Creates an OCR element instance.
         */
        @JvmStatic
        fun word(text: String, confidence: Double, roi: List<PointF>, glyphs: List<Glyph>) = Word(text, confidence, roi, glyphs)

        /**
         * Creates an OCR element instance.
         */
        @JvmStatic
        fun line(text: String, confidence: Double, roi: List<PointF>, words: List<Word>) = Line(text, confidence, roi, words)

        /**
         * Creates an OCR element instance.
         */
        @JvmStatic
        fun block(text: String, confidence: Double, roi: List<PointF>, lines: List<Line>) = Block(text, confidence, roi, lines)

        /**
         * Creates an OCR element instance.
         */
        @JvmStatic
        fun page(text: String, confidence: Double, roi: List<PointF>, blocks: List<Block>) = Page(text, confidence, roi, blocks)
    }

    /** Creates a deep clone of the current instance. */
    abstract fun clone(): OcrElement

    /** Returns a JSON representation of the current instance. */
    @Throws(JSONException::class)
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

}
