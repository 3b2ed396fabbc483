/*
 * Renders a camera-permission screen in Compose from a CameraPermissionScreen config. The public
 * GalleroCameraPermissionView wraps the private PermissionView in a scrollable, centred Box filled
 * with the config's background colour. PermissionView shows the icon, title, explanation, enable
 * button and close button, each only when its visible flag is set. The enable button reads the
 * CAMERA permission status at click time: it either launches the runtime request or opens the
 * app's system settings page. A shared mutable default config feeds both previews, which change
 * its visibility flags in place.
 */
package io.gallero.sdk.ui_v2.common.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.ui_v2.R
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Default texts and colours used only by the previews below; it is a single mutable object, so
 * flags set by one preview stay set on it.
 */
private val defaultPermissionScreen = CameraPermissionScreen().apply {
    enableCameraTitle.apply {
        text = "Enable Camera Permissions"
        color = GalleroColor(Color.Black)
    }
    enableCameraExplanation.apply {
        text = "Gallero SDK needs access to your camera to scan documents."
        color = GalleroColor(Color.Gray)
    }
    enableCameraButton.apply {
        text = "Enable Permissions"
        foreground = ForegroundStyle().apply { color = GalleroColor(Color.White) }
        background = BackgroundStyle().apply {
            fillColor = GalleroColor(Color.Blue)
            strokeWidth = 0.0
        }
    }
    closeButton.apply {
        text = "Close"
        background = BackgroundStyle().apply {
            fillColor = GalleroColor(Color.Transparent)
            strokeColor = GalleroColor(Color.Transparent)
            strokeWidth = 0.0
        }
        foreground = ForegroundStyle().apply { color = GalleroColor(Color.Blue) }
    }
}

/**
 * Shows the content under a transparent status bar: icons are dark only for StatusBarMode.DARK,
 * and the bar is hidden only for StatusBarMode.HIDDEN.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
private fun PermissionView(config: CameraPermissionScreen, onClickClose: () -> Unit) {
    GalleroSystemBar(
        statusBarColor = Color.Transparent,
        statusBarDarkIcons = config.statusBarMode == StatusBarMode.DARK,
        isStatusBarVisible = config.statusBarMode != StatusBarMode.HIDDEN,
    ) {
        // Shared by both buttons. The height is fixed at 48dp before fillMaxSize, so the later
        // modifier cannot stretch it; only the width fills the column.
        val buttonModifier = Modifier
            .height(48.dp)
            .fillMaxSize()
        // Height is capped at 500dp, and safeDrawingPadding keeps the content clear of system bars
        // and display cutouts.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .heightIn(max = 500.dp)
                .padding(horizontal = 16.dp)
                .safeDrawingPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each block adds its trailing Spacer only when it is visible, so a hidden element
            // leaves no empty gap above the next one.
            if (config.icon.visible) {
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .background(config.iconBackground.colorOrPalette(), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        modifier = Modifier.size(45.dp),
                        painter = painterResource(id = R.drawable.ic_permission),
                        tint = config.icon.color.colorOrPalette(),
                        contentDescription = null,
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
            if (config.enableCameraTitle.visible) {
                Text(
                    text = config.enableCameraTitle.textValue,
                    color = config.enableCameraTitle.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.title.withShadow(config.enableCameraTitle),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (config.enableCameraExplanation.visible) {
                Text(
                    text = config.enableCameraExplanation.textValue,
                    color = config.enableCameraExplanation.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.body.withShadow(config.enableCameraExplanation),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5,
                )
                Spacer(modifier = Modifier.height(24.dp))
            }

            if (config.enableCameraButton.visible) {
                // In inspection mode, such as a preview, no permission state is created and the
                // callback is null; the button then gets a no-op at the call below.
                val cameraPermissionSettingsClick: (() -> Unit)? = if (!LocalInspectionMode.current) {
                    // The application context lives longer than the composition, which is why the
                    // settings intent needs FLAG_ACTIVITY_NEW_TASK.
                    val context = LocalContext.current.applicationContext
                    val permissionState =
                        rememberPermissionState(android.Manifest.permission.CAMERA)
                    // The remember call has no keys, so the lambda is built only once. It still
                    // reads permissionState.status at each click, which means it always acts on
                    // the current status.
                    remember {
                        {
                            // Matching is by equality on the Denied value's rationale flag. A
                            // Granted status falls through to the empty else branch, so a click
                            // then does nothing.
                            when (permissionState.status) {
                                // Denied without a rationale flag is the case where the system
                                // dialog is requested directly.
                                PermissionStatus.Denied(false) -> {
                                    // User has not granted permission, request camera permission
                                    permissionState.launchPermissionRequest()
                                }

                                // Denied with the rationale flag set sends the user to the system
                                // app-details page instead of asking again.
                                PermissionStatus.Denied(true) -> {
                                    // Permission has been denied, navigate to app settings
                                    startAppDetailsSettingsIntent(context)
                                }

                                else -> {}
                            }
                        }
                    }
                } else null

                // The null fallback to an empty lambda keeps the button rendered in previews,
                // where it does nothing when clicked.
                GalleroButton(
                    modifier = buttonModifier,
                    config = config.enableCameraButton,
                    onClick = cameraPermissionSettingsClick ?: {},
                )
                Spacer(modifier = Modifier.height(15.dp))
            }

            if (config.closeButton.visible) {
                // The close button's click goes straight to the caller's callback; this file does
                // not close or navigate anything itself.
                GalleroButton(
                    modifier = buttonModifier,
                    config = config.closeButton,
                    onClick = onClickClose,
                )
            }
        }
    }
}

@Composable
@Preview(device = Devices.PIXEL_4)
private fun PermissionViewPreview() {
    // Turns on every element of the shared default config, so this preview shows the full layout.
    defaultPermissionScreen.apply {
        icon.visible = true
        enableCameraTitle.visible = true
        enableCameraExplanation.visible = true
        enableCameraButton.visible = true
        closeButton.visible = true
    }
    GalleroCameraPermissionView(
        modifier = Modifier.fillMaxSize(),
        permissionConfig = defaultPermissionScreen,
        onClose = {},
    )
}

@Composable
@Preview(device = Devices.PIXEL_4)
private fun PermissionViewPreviewPartial() {
    // Hides only the icon and text blocks. The two button flags are left as they already are on
    // the shared object.
    defaultPermissionScreen.apply {
        icon.visible = false
        enableCameraTitle.visible = false
        enableCameraExplanation.visible = false
    }
    GalleroCameraPermissionView(
        modifier = Modifier.fillMaxSize(),
        permissionConfig = defaultPermissionScreen,
        onClose = {},
    )
}

/**
 * Public entry point. The bottom padding is applied before the background, so the padded strip at
 * the bottom is left unpainted. The scroll comes after the background, so the coloured area stays
 * fixed while the content inside it scrolls. contentAlignment centres PermissionView when it is
 * shorter than the Box.
 */
@Composable
fun GalleroCameraPermissionView(
    modifier: Modifier = Modifier,
    permissionConfig: CameraPermissionScreen,
    bottomContentPadding: Dp = 0.dp,
    onClose: () -> Unit,
) {
    Box(
        modifier = modifier
            .padding(bottom = bottomContentPadding)
            .background(permissionConfig.background.colorOrPalette())
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center,
    ) {
        PermissionView(permissionConfig, onClose)
    }
}

/**
 * Opens this app's page in the system settings, where the user can grant the camera permission by
 * hand.
 */
private fun startAppDetailsSettingsIntent(context: Context) {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    )
    // Needed because the context passed in is the application context, not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
