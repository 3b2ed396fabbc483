package io.gallero.sdk.ui_v2.common

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb
import annotations.ApiModel
import colorformat.HexColorFormat
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme

/**
 * A wrapper around a color that can be either:
 * - a theme color reference starting with "?"
 * - an hexadecimal color #AARRGGBB
 */
@Stable
@ApiModel
data class GalleroColor(
    var value: String
) : Parcelable {

    /**
     * A lazy cached color value
     */
    private var color: ComposeColor? = null

    /**
     * The [value] that [color] was computed from
     */
    private var colorValue: String? = null

    private val isColorHex: Boolean get() = HexColorFormat.isHexColor(value)

    private val isReference: Boolean get() = value.startsWith("?")

    constructor(
        color: Int
    ) : this(
        value = formatArgbHex(color)
    )

    constructor(
        color: ComposeColor
    ) : this(
        value = formatArgbHex(color.toArgb())
    )

    /**
     * When [enableDebugEscaping] is false, a hex color with alpha is read as #RRGGBBAA.
     */
    constructor(
        color: String,
        enableDebugEscaping: Boolean = true
    ) : this(
        value = if (HexColorFormat.isHexColorWithAlpha(color) && !enableDebugEscaping) rgbaHexToArgb(color) else color
    )

    @Composable
    @ReadOnlyComposable
    fun colorOrPalette(): ComposeColor {
        // This cache is shared with toAndroid and is only ever set, never cleared. A theme
        // reference is therefore resolved once per value, and later theme changes do not reach
        // it. The theme is read before the cache, so every call makes the same composition groups.
        val theme = LocalGalleroTheme.current
        color?.takeIf { colorValue == value }?.let { return it }
        if (isColorHex) {
            val android = toAndroid()
            val compose = ComposeColor(android)
            color = compose
            return compose
        }
        if (isReference) {
            val themeColor = theme.resolveColor(value)
            color = themeColor
            colorValue = value
            return themeColor
        }
        throw IllegalArgumentException("Invalid color string: $value")
    }

    /**
     * Checks if the color is transparent.
     */
    @Composable
    @ReadOnlyComposable
    fun isTransparent(): Boolean = colorOrPalette().alpha == 0f

    /**
     * Converts this color to Android.
     *
     * @throws IllegalArgumentException if the color is not a valid color string.
     */
    fun toAndroid(): Int {
        // A reference that colorOrPalette already resolved converts from the cache. Otherwise only
        // hex strings succeed.
        color?.takeIf { colorValue == value }?.let { return it.toArgb() }

        if (isColorHex) {
            val android = Color.parseColor(value)
            color = ComposeColor(android)
            colorValue = value
            return android
        }
        throw IllegalArgumentException("Invalid color string: $value")
    }

    /**
     * Converts to the ARGB format #AARRGGBB
     */
    fun toArgb(): String = value

    /**
     * Converts to the RGBA hex format #RRGGBBAA
     */
    fun toRgba(): String {
        if (isColorHex) {
            return argbHexToRgba(value)
        }

        return value
    }

    /**
     * Converts the gallero color to json
     */
    fun toJson(): String {
        // The JSON form is RGBA. The String constructor with enableDebugEscaping set to false
        // reads it back into ARGB.
        return this.toRgba()
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleroColor> = GalleroColorCreator()

        private fun formatArgbHex(color: Int): String {
            // Masking to an unsigned Long keeps colors with alpha 0x80 or above at eight digits,
            // so 0xFF112233 gives "#FF112233" rather than a sign-extended sixteen-digit string.
            return "#%08X".format(0xFFFFFFFFL and color.toLong())
        }

        private fun argbHexToRgba(argb: String): String {
            if (HexColorFormat.isHexColorWithAlpha(argb)) {
                // Turns "#AARRGGBB" into "#RRGGBBAA", so "#80FF0000" becomes "#FF000080".
                val rgb = argb.substring(3)
                val a = argb.substring(1, 3)
                return "#$rgb$a"
            }

            return argb
        }

        private fun rgbaHexToArgb(rgba: String): String {
            if (HexColorFormat.isHexColorWithAlpha(rgba)) {
                // This reverses argbHexToRgba. The indices assume "#" followed by eight digits, so
                // "#FF000080" becomes "#80FF0000".
                val a = rgba.substring(7)
                val rgb = rgba.substring(1, 7)
                return "#$a$rgb"
            }

            return rgba
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The parcel holds the raw ARGB value. Reading goes through the String constructor's
        // default escaping, so no RGBA swap happens.
        out.writeString(this.value)
    }

    class GalleroColorCreator : Parcelable.Creator<GalleroColor> {
        override fun createFromParcel(parcel: Parcel): GalleroColor = GalleroColor(parcel.readString()!!)
        override fun newArray(size: Int): Array<GalleroColor?> = arrayOfNulls(size)
    }
}
