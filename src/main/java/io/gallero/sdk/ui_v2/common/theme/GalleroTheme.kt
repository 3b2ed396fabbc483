package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette

/**
 * What a screen's composables read through [LocalGalleroTheme]: the screen's [palette], its
 * localized [strings] and the [typography].
 */
class GalleroTheme(
    val palette: Palette = Palette(),
    val strings: GalleroStrings = GalleroStrings(),
    val typography: GalleroTypography = GalleroTypography(),
) {
    /** The strings that "?key" texts are looked up in. */
    fun localization(): GalleroStrings = strings

    /**
     * The colour a palette reference such as "?sbColorPrimary" stands for.
     *
     * @throws IllegalArgumentException for a name that is not in the palette.
     */
    fun resolveColor(reference: String): Color {
        val color: GalleroColor = when (reference.removePrefix("?")) {
            "sbColorPrimary" -> palette.sbColorPrimary
            "sbColorPrimaryDisabled" -> palette.sbColorPrimaryDisabled
            "sbColorNegative" -> palette.sbColorNegative
            "sbColorPositive" -> palette.sbColorPositive
            "sbColorWarning" -> palette.sbColorWarning
            "sbColorSecondary" -> palette.sbColorSecondary
            "sbColorSecondaryDisabled" -> palette.sbColorSecondaryDisabled
            "sbColorOnPrimary" -> palette.sbColorOnPrimary
            "sbColorOnSecondary" -> palette.sbColorOnSecondary
            "sbColorSurface" -> palette.sbColorSurface
            "sbColorOutline" -> palette.sbColorOutline
            "sbColorOnSurfaceVariant" -> palette.sbColorOnSurfaceVariant
            "sbColorOnSurface" -> palette.sbColorOnSurface
            "sbColorSurfaceLow" -> palette.sbColorSurfaceLow
            "sbColorSurfaceHigh" -> palette.sbColorSurfaceHigh
            "sbColorModalOverlay" -> palette.sbColorModalOverlay
            else -> throw IllegalArgumentException("Unknown palette color: $reference")
        }
        return Color(color.toAndroid())
    }
}

/**
 * A screen's localized texts by key (e.g. "topBarTitle"); a key without a text reads as itself.
 */
class GalleroStrings(private val strings: Map<String, String> = emptyMap()) {
    fun localize(key: String): String = strings[key] ?: key
}

/**
 * The text styles of the SDK's screens.
 */
class GalleroTypography(
    val title: TextStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
    val subtitle: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp),
    val body: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp),
    val caption: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 16.sp),
    val button: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp),
    val badge: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp),
    val counter: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp),
)

/** The composition local of the theme, as the screens' Java-style callers name it. */
fun getLocalGalleroTheme(): ProvidableCompositionLocal<GalleroTheme> = LocalGalleroTheme
