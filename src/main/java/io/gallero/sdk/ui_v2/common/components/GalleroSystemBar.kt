package io.gallero.sdk.ui_v2.common.components

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.gallero.sdk.ui_v2.common.OrientationLockMode

/**
 * Composable function for configuring the system bars (status bar and navigation bar) appearance.
 *
 * @param systemBarColor The color of the system bars. Defaults to [Color.Unspecified].
 * @param statusBarColor The color of the status bar. If not provided, it falls back to [systemBarColor].
 * @param systemBarDarkIcons Whether the system bar icons should be dark. Defaults to `false`.
 * @param statusBarDarkIcons Whether the status bar icons should be dark. If not provided, it falls back to the opposite of [systemBarDarkIcons].
 * @param isSystemBarVisible Whether both system bars are visible. Defaults to `null`.
 * @param isNavigationBarVisible Whether the navigation bar is visible. Defaults to `true`.
 * @param isStatusBarVisible Whether the status bar is visible. Defaults to `true`.
 * @param block The composable function representing the content.
 */
@Composable
fun GalleroSystemBar(
    systemBarColor: Color = Color.Unspecified,
    statusBarColor: Color? = null,
    systemBarDarkIcons: Boolean = false,
    statusBarDarkIcons: Boolean? = null,
    isSystemBarVisible: Boolean? = null,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true,
    block: @Composable () -> Unit,
) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // Keyed on Unit, so the values from the first composition are applied once and captured by
        // onDispose. Later changes to these parameters are not applied until the effect leaves and
        // re-enters composition.
        DisposableEffect(Unit) {
            // The cast requires the view's context to be an Activity itself. A null window makes
            // this a no-op with an empty dispose.
            val window = (view.context as Activity).window ?: return@DisposableEffect onDispose { }
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)

            // Set new colors and visibility states
            window.navigationBarColor = systemBarColor.toArgb()
            window.statusBarColor = statusBarColor?.toArgb() ?: systemBarColor.toArgb()
            windowInsetsController.isAppearanceLightNavigationBars = systemBarDarkIcons
            // A true light-appearance flag gives dark icons. By default the status bar gets the
            // opposite of the navigation bar: systemBarDarkIcons = false leaves the navigation bar
            // false and sets the status bar to true.
            windowInsetsController.isAppearanceLightStatusBars = statusBarDarkIcons ?: !systemBarDarkIcons

            // Handle system bar visibility
            if (isSystemBarVisible == false) {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            } else if (!isStatusBarVisible || !isNavigationBarVisible) {
                if (!isStatusBarVisible) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
                }
                if (!isNavigationBarVisible) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                }
                windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            }
            // Dispose only re-shows the bars this effect hid and resets the behavior. Colors and
            // icon appearance stay as set.
            onDispose {
                // Restore visibility states on dispose
                if(isSystemBarVisible == false) {
                    // Restore both bars
                    windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
                    windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
                    windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                }else if (!isStatusBarVisible || !isNavigationBarVisible) {
                    if (!isStatusBarVisible) {
                        windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
                    }
                    if (!isNavigationBarVisible) {
                        windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
                    }
                    windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                }

            }
        }
    }
    // Content is composed even in edit mode, where the window setup is skipped.
    block()
}

/**
 * Composable function to calculate the padding for the safe content area, excluding the status bar and navigation bar.
 *
 * @param includeTop Whether to include padding for the top inset (default is true).
 * @param includeBottom Whether to include padding for the bottom inset (default is true).
 * @param includeStart Whether to include padding for the start inset (default is true).
 * @param includeEnd Whether to include padding for the end inset (default is true).
 * @return The padding values for the safe content area.
 */
@Composable
fun getSaveAreaPadding(
    includeTop: Boolean = true,
    includeBottom: Boolean = true,
    includeStart: Boolean = true,
    includeEnd: Boolean = true,
): PaddingValues {
    val density = LocalDensity.current
    val windowInsets = WindowInsets.safeContent.asPaddingValues(density)
    val layoutDirection = LocalLayoutDirection.current
    // Top and bottom padding depend on both the caller's flag and the top bar configuration. Start
    // and end depend only on the flags.
    val galleroTopBarConfiguration = LocalGalleroTopBarConfiguration.current
    return PaddingValues(
        start = if (includeStart) windowInsets.calculateStartPadding(layoutDirection) else 0.dp,
        top = if (includeTop && galleroTopBarConfiguration.applyTopPadding()) windowInsets.calculateTopPadding() else 0.dp,
        end = if (includeEnd) windowInsets.calculateEndPadding(layoutDirection) else 0.dp,
        bottom = if (includeBottom && galleroTopBarConfiguration.applyBottomPadding()) windowInsets.calculateBottomPadding() else 0.dp
    )
}

/**
 * Requests the specified orientation for the composable function within the composition process.
 *
 * @param orientation The orientation to be requested.
 * @return Modifier representing the updated composable with the requested orientation.
 */
@Composable
fun Modifier.requestOrientation(orientation: OrientationLockMode): Modifier {
    val context = LocalContext.current
    val view = LocalView.current
    if (!view.isInEditMode) {
        // Runs once per entry into composition and never restores the previous
        // requestedOrientation when leaving.
        LaunchedEffect(Unit) {
            // A non-Activity context silently skips the request.
            val activity = context as? Activity ?: return@LaunchedEffect
            activity.requestedOrientation = when (orientation) {
                OrientationLockMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                OrientationLockMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // NONE hands rotation to the sensor instead of restoring whatever the activity had
                // before.
                OrientationLockMode.NONE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }

    // The receiver is returned unchanged. The only effect is on the activity.
    return this
}

/**
 * Modifier function to apply padding for safe content area based on system insets.
 *
 * This modifier adjusts the padding based on the system's safe area,
 * typically used to ensure content is not overlapped by system UI like notches, status bars, or navigation bars.
 *
 * @param includeTop Whether to include padding for the top inset. Default is `true`.
 * @param includeBottom Whether to include padding for the bottom inset. Default is `true`.
 * @param includeStart Whether to include padding for the start inset. Default is `true`.
 * @param includeEnd Whether to include padding for the end inset. Default is `true`.
 * @return The modified [Modifier] with padding applied for safe content area.
 */
@Composable
fun Modifier.safeContentArea(
    includeTop: Boolean = true,
    includeBottom: Boolean = true,
    includeStart: Boolean = true,
    includeEnd: Boolean = true,
): Modifier {
    // Delegating here applies the top bar configuration's top and bottom rules to this modifier as
    // well.
    val windowInsets = getSaveAreaPadding(
        includeTop = includeTop,
        includeBottom = includeBottom,
        includeStart = includeStart,
        includeEnd = includeEnd
    )
    // Start and end are resolved against the current layout direction, so start is the right edge
    // in RTL.
    return padding(
        start = windowInsets.calculateStartPadding(LocalLayoutDirection.current),
        top = windowInsets.calculateTopPadding(),
        end = windowInsets.calculateEndPadding(LocalLayoutDirection.current),
        bottom = windowInsets.calculateBottomPadding()
    )
}

/**
 * Modifier extension function for Gallero SDK's system bar configuration.
 *
 * @param statusBarColor The color of the status bar.
 * @param navBarColor The color of the navigation bar.
 * @param statusBarDarkIcons Whether the status bar icons should be dark.
 * @param navBarDarkIcons Whether the navigation bar icons should be dark.
 * @param isNavigationBarVisible Whether the navigation bar should be visible.
 * @param isStatusBarVisible Whether the status bar should be visible.
 * @return The updated Modifier with Gallero SDK's system bar configuration applied.
 */
@Composable
fun Modifier.galleroSystemBar(
    statusBarColor: Color = Color.Black.copy(alpha = 0.01f),
    navBarColor: Color = Color.Black.copy(alpha = 0.01f),
    statusBarDarkIcons: Boolean = false,
    navBarDarkIcons: Boolean = false,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true,
): Modifier {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // LaunchedEffect has no dispose step, so these settings persist on the window after this
        // composable leaves.
        LaunchedEffect(Unit) {
            // This cast also requires the view's context to be an Activity. A null window skips
            // all settings.
            val window = (view.context as Activity).window ?: return@LaunchedEffect
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            // The defaults are black at alpha 0.01, which is nearly but not fully transparent.
            window.navigationBarColor = navBarColor.toArgb()
            window.statusBarColor = statusBarColor.toArgb()
            windowInsetsController.isAppearanceLightNavigationBars = navBarDarkIcons
            windowInsetsController.isAppearanceLightStatusBars = statusBarDarkIcons
            // Unlike GalleroSystemBar, each bar is explicitly shown when visible, undoing any
            // earlier hide.
            if (!isStatusBarVisible) {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            } else {
                windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            }
            // systemBarsBehavior holds one value, and this block runs last, so its choice wins.
            // For example, a hidden status bar with a visible navigation bar ends with
            // BEHAVIOR_DEFAULT.
            if (!isNavigationBarVisible) {
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            } else {
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            }
        }
    }
    return this
}
