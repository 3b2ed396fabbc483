/*
 * Draws the camera screen's action bar: a centered row of up to three round buttons for flash,
 * zoom and camera flip, each shown according to the configuration's visible flags. Each button
 * reads a Compose State to choose its look (flash on, front camera, zoom ratio) and reports a tap
 * by passing a fixed action value to the shared onAction callback, so changing state is left to
 * the caller. All three buttons draw through GalleroRoundButton, which gives the 48dp round shape,
 * button click semantics and a ripple.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.common.viewmodel.ActionBarAction
import java.util.Locale
import dimens.Dimens
import io.gallero.sdk.R

/**
 * Minimum width and fixed height of every round button.
 */
private val buttonSize = 48.dp

/**
 * Zoom label formats; ZoomButton picks one by whether the ratio is at least 10.
 */
private const val zoomFormatOneDecimal = "%.1fx"
private const val zoomFormatNoDecimal = "%.0fx"


@Composable
fun GalleroCameraActionBar(
    config: ActionBarConfiguration,
    flashEnabled: State<Boolean>,
    cameraModule: State<CameraModule>,
    flashButtonEnabled: State<Boolean>,
    zoomState: State<Float>,
    onAction: (ActionBarAction) -> Unit,
) {
    // spacedBy with CenterHorizontally keeps 16dp gaps and centers whichever buttons are present,
    // so hiding one recenters the rest.
    Row(
        modifier = Modifier.height(Dimens.ActionBar.height).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The flash button needs both the configuration flag and the runtime flashButtonEnabled
        // state; if either is false it is left out of composition entirely rather than drawn
        // disabled.
        if (config.flashButton.visible && flashButtonEnabled.value) {
            FlashButton(config.flashButton, flashEnabled, onAction)
        }

        if (config.zoomButton.visible) {
            ZoomButton(config.zoomButton, zoomState, onAction)
        }

        if (config.flipCameraButton.visible) {
            CameraModuleButton(config.flipCameraButton, cameraModule, onAction)
        }
    }
}

@Composable
private fun CameraModuleButton(
    cameraModuleButton: RoundButton,
    cameraModule: State<CameraModule>,
    onAction: (CameraModuleAction) -> Unit,
) {
    // Only FRONT counts as active; any other module gets the normal colors.
    val isFrontCamera = cameraModule.value == CameraModule.FRONT
    val backgroundColor =
        if (isFrontCamera) cameraModuleButton.activeBackgroundColor else cameraModuleButton.backgroundColor
    val foregroundColor =
        if (isFrontCamera) cameraModuleButton.activeForegroundColor else cameraModuleButton.foregroundColor

    GalleroRoundButton(
        modifier = Modifier.semantics { testTag = "CAMERA_MODULE_BUTTON" },
        bgColor = backgroundColor.colorOrPalette(),
        onClickAction = remember(onAction) { { onAction(CameraModuleAction) } },
        accessibilityDescription = cameraModuleButton.accessibilityDescription.textValue,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_camera_module_toggle),
            contentDescription = cameraModuleButton.accessibilityDescription.textValue,
            tint = foregroundColor.colorOrPalette(),
        )
    }
}

@Composable
private fun FlashButton(
    flashButton: RoundButton,
    isFlashEnabled: State<Boolean>,
    onAction: (FlashAction) -> Unit,
) {
    val backgroundColor =
        if (isFlashEnabled.value) flashButton.activeBackgroundColor else flashButton.backgroundColor
    val foregroundColor =
        if (isFlashEnabled.value) flashButton.activeForegroundColor else flashButton.foregroundColor
    // Icon and colors all switch on the same flash state, so they change together.
    val icon =
        if (isFlashEnabled.value) painterResource(R.drawable.ic_flash_icon) else painterResource(R.drawable.ic_flash_icon_off)

    GalleroRoundButton(
        modifier = Modifier.semantics { testTag = "FLASH_BUTTON" },
        bgColor = backgroundColor.colorOrPalette(),
        onClickAction = remember(onAction) { { onAction(FlashAction) } },
        accessibilityDescription = flashButton.accessibilityDescription.textValue
    ) {
        Icon(
            painter = icon,
            contentDescription = flashButton.accessibilityDescription.textValue,
            tint = foregroundColor.colorOrPalette(),
        )
    }
}

@Composable
private fun ZoomButton(
    zoomButton: RoundButton,
    zoomRatio: State<Float>,
    onAction: (ZoomAction) -> Unit,
) {
    // Read once so the click label and the text's content description share one value.
    val accessibilityDescription = zoomButton.accessibilityDescription.textValue
    GalleroRoundButton(
        modifier = Modifier.semantics { testTag = "ZOOM_BUTTON" },
        bgColor = zoomButton.backgroundColor.colorOrPalette(),
        onClickAction = remember(onAction) { { onAction(ZoomAction) } },
        accessibilityDescription = accessibilityDescription,
    ) {
        // From 10x on the decimal place is dropped
        val zoomText =
            String.format(
                locale = Locale.ROOT,
                if (zoomRatio.value >= 10)
                    zoomFormatNoDecimal
                else
                    zoomFormatOneDecimal,
                zoomRatio.value,
            )

        // Locale.ROOT keeps a dot as the decimal separator on every device, so 1.5 becomes "1.5x"
        // and 12.4 becomes "12x"; one line with visible overflow lets a longer label widen the
        // button, which sizeIn allows beyond 48dp.
        Text(
            text = zoomText,
            modifier = Modifier.semantics {
                // Accessibility services read the configured description instead of the visible
                // "1.5x" style text.
                contentDescription = accessibilityDescription
            },
            color = zoomButton.foregroundColor.colorOrPalette(),
            overflow = TextOverflow.Visible,
            maxLines = 1,
            style = LocalGalleroTheme.current.typography.button,
        )
    }
}

@Composable
fun GalleroRoundButton(
    modifier: Modifier = Modifier,
    bgColor: Color,
    onClickAction: () -> Unit,
    accessibilityDescription: String?,
    content: @Composable BoxScope.() -> Unit,
) {
    // The ripple color comes from this fixed theme attribute and ignores bgColor; remember creates
    // it once per button.
    val color = remember { GalleroColor("?sbColorSurfaceLow") }
    // One interaction source is shared by clickable and indication so presses on the clickable
    // drive the separately attached ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters: clip comes before clickable so touches and the ripple stay inside
    // the round shape, indication = null turns off clickable's default ripple in favour of the
    // custom one, and background comes after indication so the ripple draws over the fill. With
    // width at least 48dp and a fixed 48dp height, CircleShape gives a circle for icons and a pill
    // for wider text.
    Box(
        modifier = modifier
            .sizeIn(minWidth = buttonSize)
            .height(buttonSize)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClickLabel = accessibilityDescription?.textValue,
                role = Role.Button,
                onClick = onClickAction,
            )
            .indication(interactionSource, ripple(color = color.colorOrPalette()))
            .background(color = bgColor, shape = CircleShape)
            .padding(7.dp)
    ) {
        // Content sits inside the 7dp padding.
        content()
    }
}

@Preview
@Composable
private fun GalleroCameraActionBarPreview() {
    // Default configuration with flash off, front camera active and 1.5x zoom.
    GalleroCameraActionBar(
        config = ActionBarConfiguration(),
        flashEnabled = remember { mutableStateOf(false) },
        flashButtonEnabled = remember { mutableStateOf(true) },
        zoomState = remember { mutableStateOf(1.5f) },
        cameraModule = remember { mutableStateOf(CameraModule.FRONT) },
        onAction = {},
    )
}

@Preview
@Composable
private fun GalleroCameraActionBarPreviewFlashOn() {
    // Flash on and back camera, showing the active flash colors and icon next to an inactive flip
    // button.
    GalleroCameraActionBar(
        config = ActionBarConfiguration(),
        flashEnabled = remember { mutableStateOf(true) },
        flashButtonEnabled = remember { mutableStateOf(true) },
        zoomState = remember { mutableStateOf(1.5f) },
        cameraModule = remember { mutableStateOf(CameraModule.BACK) },
        onAction = {},
    )
}
