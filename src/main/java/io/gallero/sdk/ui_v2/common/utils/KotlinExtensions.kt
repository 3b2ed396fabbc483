/*
 * Small helpers for the UI layer: millisecond timing, mapping angles and integer codes to
 * ImageRotation, reading fields by reflection, resolving display text through the theme's
 * localization, and a throttling Flow operator. The text helpers share one rule: text containing
 * "?" has every "?" removed and is then looked up as a localization key.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import io.gallero.sdk.core.ImageRotation
import io.gallero.sdk.core.ImageRotation.CLOCKWISE_180
import io.gallero.sdk.core.ImageRotation.CLOCKWISE_90
import io.gallero.sdk.core.ImageRotation.COUNTERCLOCKWISE_90
import io.gallero.sdk.core.ImageRotation.NONE
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * Uses the monotonic nanosecond clock, so values suit measuring intervals rather than wall time;
 * the division truncates, e.g. 1_999_999 ns gives 1.
 */
internal fun nanoTimeMillis() = System.nanoTime() / 1_000_000

/**
 * Matching on the Double is exact, so 270.0 or 89.9 fall through to NONE.
 */
internal fun rotationFromAngle(angle: Double) = when (angle) {
    90.0 -> CLOCKWISE_90
    -90.0 -> COUNTERCLOCKWISE_90
    180.0, -180.0 -> CLOCKWISE_180
    else -> NONE
}

/**
 * Reads only the fields declared on T itself, not inherited ones, whose type equals clazz exactly,
 * and returns each field's name mapped to its value; every value is cast to String, so clazz must
 * be a type whose values are Strings.
 */
internal inline fun <reified T : Any> T.collectFieldsOfType(clazz: KClass<*>): Map<String, String> {
    val fields = T::class.java.declaredFields
    val result = mutableMapOf<String, String>()

    for (field in fields) {
        // Access is opened so private fields can be read, and is closed again after each read.
        field.isAccessible = true

        if (field.type == clazz.java) {
            result[field.name] = field.get(this) as String
        }

        field.isAccessible = false
    }

    return result
}

internal val ButtonConfiguration.textValue: String
    @Composable
    get() {
        val theme = LocalGalleroTheme.current
        // remember has no keys, so the text is resolved once on first composition, and later
        // changes to text or theme are not picked up.
        return remember {
            if (text.contains("?")) theme.localization().localize(text.replace("?", ""))
            else text
        }
    }

internal val StyledText.textValue: String
    @Composable
    get() {
        val theme = LocalGalleroTheme.current
        return if (text.contains("?")) theme.localization().localize(text.replace("?", ""))
        else text
    }

internal val String.textValue: String
    @Composable
    @ReadOnlyComposable
    get() {
        val theme = LocalGalleroTheme.current
        return if (contains("?")) theme.localization().localize(replace("?", ""))
        else this
    }

@Composable
@ReadOnlyComposable
internal fun String.formattedTextValue(vararg args: Any): String {
    val theme = LocalGalleroTheme.current

    val value = if (contains("?")) {
        theme.localization().localize(replace("?", ""))
    } else {
        this
    }

    return String.format(value, *args)
}

/**
 * Emits a value only if no value was emitted during the last [windowDuration] milliseconds.
 */
internal fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> {
    var job: Job = Job().apply { complete() }
    // Cancelling the window job when upstream ends lets coroutineScope finish without waiting out
    // the last delay.
    return onCompletion { job.cancel() }.run {
        flow {
            coroutineScope {
                collect { value ->
                    if (!job.isActive) {
                        emit(value)
                        job = launch { delay(windowDuration) }
                    }
                }
            }
        }
    }
}

internal fun Int.rotationFromDegrees(): ImageRotation {
    return when (this) {
        90 -> CLOCKWISE_90
        180 -> CLOCKWISE_180
        270 -> COUNTERCLOCKWISE_90
        else -> NONE
    }
}

internal fun Int.orientationToDegrees(): Int {
    val degree = when (this) {
        -2 -> 180

        -1 -> 90

        1 -> 270

        else -> 0
    }
    return degree
}
