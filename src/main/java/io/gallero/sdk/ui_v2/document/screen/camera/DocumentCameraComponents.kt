/*
 * Compose pieces for the document camera screen's shutter bar, in two layouts: a row and a narrow
 * 125 dp column. Both take every state flag and callback as parameters, hold no state of their
 * own, and lay out the same set of controls: import, snap-mode toggle, shutter, torch and page
 * preview. The page preview draws one of three button styles, chosen by the runtime type of its
 * PreviewButton config. Whenever a thumbnail or text button is placed, it writes its window bounds
 * into the map from LocalDocumentAnimationMetadata under the key "previewRect". Badge draws the
 * page count on the corner of the thumbnail.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import dimens.Dimens
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import androidx.compose.material.MaterialTheme
import io.gallero.sdk.ui_v2.common.utils.ImageUriModel
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentAnimationMetadata
import io.gallero.sdk.ui_v2.document.configuration.NoButtonMode
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import io.gallero.sdk.ui_v2.document.configuration.TextButtonMode
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Draws value inside a fixed 24 dp rounded box, with fill, stroke and text colors taken from
 * config. When config.visible is false it emits nothing and takes no space.
 */
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    config: BadgeStyle,
    value: Int,
) {
    // A 12 dp corner radius on a 12 * 2 = 24 dp square makes the badge a circle. The 4 dp
    // horizontal padding leaves 16 dp of width for the digits.
    val radius = 12.dp
    val shape = RoundedCornerShape(radius)
    if (config.visible) {
        Box(
            modifier = modifier
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the child Text's semantics, so accessibility
                    // services do not read the bare number separately.
                    contentDescription = ""
                }
                .size(radius * 2, radius * 2)
                .background(config.background.fillColor.colorOrPalette(), shape)
                .border(
                    config.background.strokeWidth.dp,
                    config.background.strokeColor.colorOrPalette(),
                    shape
                )
                .clip(shape)
                .padding(horizontal = 4.dp)
        ) {
            Text(
                text = value.toString(),
                color = config.foregroundColor.colorOrPalette(),
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.caption
            )
        }
    }
}

/**
 * Row layout for the bar. The shutter sits between two halves that each have weight 1, so it stays
 * centered no matter which side buttons are shown. Each half is split into two 0.5-weight boxes.
 */
@Composable
fun CameraBottomBar(
    modifier: Modifier,
    config: CameraBottomBar,
    autosnapping: Boolean,
    progress: Boolean,
    torch: Boolean,
    importEnabled: Boolean,
    autoSnappingEnabled: Boolean,
    torchEnabled: Boolean,
    torchButtonVisible: Boolean,
    onImportClicked: () -> Unit = {},
    onSnapModeClicked: () -> Unit = {},
    onSnapClicked: () -> Unit = {},
    onTorchClicked: () -> Unit = {},
    onPagesPreviewClicked: () -> Unit = {},
    pagesCount: Int,
    previewUri: Uri? = null,
    showPageCounter: Boolean
) {
    Column(modifier = modifier) {
        // The 24 dp vertical padding sets the bar's height around the tallest control. The 12 dp
        // horizontal padding keeps the outer buttons off the screen edges.
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left half: import and snapping mode
            Row(
                Modifier.weight(1.0f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The import button is pinned to the start of the left half, which is the outer
                // edge of the bar.
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    GalleroBarButton(
                        modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                        config = config.importButton,
                        iconPainter = painterResource(id = R.drawable.ic_import_page),
                        enabled = importEnabled,
                        onClick = onImportClicked
                    )
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // The autosnapping flag picks only the config and icon. Both variants share
                    // autoSnappingEnabled and onSnapModeClicked, so the caller must flip the mode
                    // inside the callback for the icon to change.
                    if (autosnapping) GalleroBarButton(
                        modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                        config = config.autoSnappingModeButton,
                        iconPainter = painterResource(id = R.drawable.ic_camera_auto),
                        enabled = autoSnappingEnabled,
                        onClick = onSnapModeClicked
                    )
                    else GalleroBarButton(
                        modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                        config = config.manualSnappingModeButton,
                        iconPainter = painterResource(id = R.drawable.ic_camera_manual),
                        enabled = autoSnappingEnabled,
                        onClick = onSnapModeClicked
                    )
                }
                // A 12 dp gap between the left half and the shutter, mirrored by the spacer at the
                // start of the right half.
                Spacer(Modifier.size(12.dp))
            }
            // The shutter is always clickable. The progress flag only drives its animation, while
            // autosnapping switches it to its auto-capture look.
            GalleroSnapButton(
                modifier = Modifier.size(Dimens.Buttons.size),
                clickable = true,
                autoCapture = autosnapping,
                animateProgress = progress,
                onClick = onSnapClicked,
                innerColor = config.shutterButton.innerColor.colorOrPalette(),
                outerColor = config.shutterButton.outerColor.colorOrPalette(),
                contentDescription = config.shutterButton.accessibilityDescription.textValue
            )
            // Right half: torch and page preview
            Row(
                Modifier.weight(1.0f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.size(12.dp))
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    // When the torch is hidden, the box still takes its 0.5 weight, so the page
                    // preview keeps the same position.
                    if (torchButtonVisible) {
                        if (torch) GalleroBarButton(
                            modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                            config = config.torchOnButton,
                            iconPainter = painterResource(id = R.drawable.ic_torch_on),
                            enabled = torchEnabled,
                            onClick = onTorchClicked
                        )
                        else GalleroBarButton(
                            modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                            config = config.torchOffButton,
                            iconPainter = painterResource(id = R.drawable.ic_torch_off),
                            enabled = torchEnabled,
                            onClick = onTorchClicked
                        )
                    }
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // Passing enabled = !progress blocks opening the page preview while a capture
                    // is in progress. A 52 dp minimum height keeps the slot from collapsing when
                    // the preview mode draws nothing.
                    PagePreview(
                        modifier = Modifier.defaultMinSize(minHeight = 52.dp),
                        config = config.previewButton,
                        previewUri = previewUri,
                        pagesCount = pagesCount,
                        showPageCounter = showPageCounter,
                        enabled = !progress,
                        onClicked = { onPagesPreviewClicked() }
                    )
                }
            }
        }
    }
}

/**
 * Column layout for the same controls and parameters, 125 dp wide with 24 dp side padding. The
 * order is mirrored along the vertical axis: preview and torch above the shutter, then snap mode
 * and import below it. As in the row layout, two weight-1 sections keep the shutter at the middle.
 */
@Composable
fun CameraBottomBarHorizontal(
    modifier: Modifier,
    config: CameraBottomBar,
    autosnapping: Boolean,
    progress: Boolean,
    torch: Boolean,
    importEnabled: Boolean,
    autoSnappingEnabled: Boolean,
    torchEnabled: Boolean,
    torchButtonVisible: Boolean,
    onImportClicked: () -> Unit = {},
    onSnapModeClicked: () -> Unit = {},
    onSnapClicked: () -> Unit = {},
    onTorchClicked: () -> Unit = {},
    onPagesPreviewClicked: () -> Unit = {},
    pagesCount: Int,
    previewUri: Uri? = null,
    showPageCounter: Boolean
) {
    Column(
        modifier = modifier
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp)
            .width(125.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Upper half: page preview and torch
        Column(
            Modifier.weight(1.0f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each slot is a 0.5-weight box whose graphics layer is created with clip = false, so
            // the layer does not cut off content drawn past the box edges. The preview is aligned
            // to the top of the upper section.
            Box(
                modifier = Modifier.weight(0.5f).graphicsLayer(clip = false),
                contentAlignment = Alignment.TopCenter
            ) {
                PagePreview(
                    modifier = Modifier.defaultMinSize(minWidth = 52.dp),
                    config = config.previewButton,
                    previewUri = previewUri,
                    pagesCount = pagesCount,
                    showPageCounter = showPageCounter,
                    enabled = !progress,
                    onClicked = { onPagesPreviewClicked() }
                )
            }
            // When torchButtonVisible is false, this bottom-aligned slot stays empty but keeps its
            // weight, so the preview and shutter do not move.
            Box(
                modifier = Modifier.weight(0.5f).graphicsLayer(clip = false),
                contentAlignment = Alignment.BottomCenter
            ) {
                if (torchButtonVisible) {
                    if (torch) GalleroBarButton(
                        modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size).graphicsLayer(clip = false),
                        config = config.torchOnButton,
                        iconPainter = painterResource(id = R.drawable.ic_torch_on),
                        enabled = torchEnabled,
                        onClick = onTorchClicked
                    )
                    else GalleroBarButton(
                        modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size),
                        config = config.torchOffButton,
                        iconPainter = painterResource(id = R.drawable.ic_torch_off),
                        enabled = torchEnabled,
                        onClick = onTorchClicked
                    )
                }
            }
            // A 12 dp gap above the shutter, matched by the spacer at the top of the lower
            // section.
            Spacer(Modifier.size(12.dp))
        }
        GalleroSnapButton(
            modifier = Modifier.size(Dimens.Buttons.size),
            clickable = true,
            autoCapture = autosnapping,
            animateProgress = progress,
            onClick = onSnapClicked,
            innerColor = config.shutterButton.innerColor.colorOrPalette(),
            outerColor = config.shutterButton.outerColor.colorOrPalette(),
            contentDescription = config.shutterButton.accessibilityDescription.textValue
        )
        // Lower half: snapping mode and import
        Column(
            modifier = Modifier.weight(1.0f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.size(12.dp))
            // The snap-mode toggle is aligned to the top of the lower section, right under the
            // shutter. It follows the same auto/manual choice as the row layout.
            Box(
                modifier = Modifier.weight(0.5f).graphicsLayer(clip = false),
                contentAlignment = Alignment.TopCenter
            ) {
                if (autosnapping) GalleroBarButton(
                    modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size).graphicsLayer(clip = false),
                    config = config.autoSnappingModeButton,
                    iconPainter = painterResource(id = R.drawable.ic_camera_auto),
                    enabled = autoSnappingEnabled,
                    onClick = onSnapModeClicked
                )
                else GalleroBarButton(
                    modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size).graphicsLayer(clip = false),
                    config = config.manualSnappingModeButton,
                    iconPainter = painterResource(id = R.drawable.ic_camera_manual),
                    enabled = autoSnappingEnabled,
                    onClick = onSnapModeClicked
                )
            }
            Box(
                modifier = Modifier.weight(0.5f).graphicsLayer(clip = false),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Import is aligned to the bottom, the far end of the column from the page
                // preview.
                GalleroBarButton(
                    modifier = Modifier.size(Dimens.Buttons.size, Dimens.Buttons.size).graphicsLayer(clip = false),
                    config = config.importButton,
                    iconPainter = painterResource(id = R.drawable.ic_import_page),
                    enabled = importEnabled,
                    onClick = onImportClicked
                )
            }
        }
    }
}

/**
 * Draws the control that opens the captured pages, chosen by the type of config. PagePreviewMode
 * gives a thumbnail with an optional count badge. TextButtonMode gives a text button with the
 * count formatted into its label. NoButtonMode and any other type draw nothing inside the sized
 * Box.
 */
@Composable
private fun PagePreview(
    modifier: Modifier,
    config: PreviewButton,
    previewUri: Uri?,
    pagesCount: Int,
    showPageCounter: Boolean,
    enabled: Boolean = true,
    onClicked: () -> Unit
) {
    // Every onGloballyPositioned callback below writes to this shared map on each placement, so
    // the stored "previewRect" always holds the latest window bounds.
    val localAnimationMetadata = LocalDocumentAnimationMetadata.current
    // The resulting modifier is not used; the branches below report their own position
    if (config !is PagePreviewMode) {
        modifier.onGloballyPositioned { coordinates ->
            localAnimationMetadata["previewRect"] = coordinates.boundsInWindow()
        }
    }
    // Content is aligned to the end, so in the row layout the preview hugs the outer side of its
    // half.
    Box(modifier = modifier, contentAlignment = Alignment.CenterEnd) {
        // In NoButtonMode and the else branch, no modifier in this function writes "previewRect",
        // so the map keeps whatever value it held before.
        when (config) {
            is PagePreviewMode -> {
                val accessibilityString = config.accessibilityDescription.textValue
                // ConstraintLayout lets the badge be anchored to the thumbnail's top-end corner
                // while the thumbnail stays centered on its own.
                ConstraintLayout {
                    val (image, badge) = createRefs()
                    // requiredSize forces a 40x56 dp thumbnail even under tighter parent
                    // constraints. The bounds are reported before clipping, so the stored rect is
                    // the full 40x56 area.
                    Box(
                        modifier = Modifier
                            .requiredSize(40.dp, 56.dp)
                            .constrainAs(image) {
                                centerTo(parent)
                            }
                            .onGloballyPositioned { coordinates ->
                                localAnimationMetadata["previewRect"] = coordinates.boundsInWindow()
                            }
                            .clip(RoundedCornerShape(2.dp))
                            .background(config.imagePlaceholderColor.colorOrPalette())
                            .border(1.dp, MaterialTheme.colors.primary, RoundedCornerShape(2.dp))
                            .then(
                                if (pagesCount > 0) Modifier.semantics {
                                    contentDescription = accessibilityString
                                } else Modifier.clearAndSetSemantics { }
                            )
                            .clickable(enabled = enabled, role = Role.Button, onClick = { onClicked() })
                    ) {
                        // With no previewUri, only the placeholder color and the 1 dp
                        // primary-color border are drawn.
                        if (previewUri != null) {
                            // The image is loaded through the gallero fetcher registered for
                            // ImageUriModel. The request size of 240x336 is 6 times 40x56, the
                            // same 5:7 ratio as the box, so Crop fills it without trimming for
                            // aspect.
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current).data(ImageUriModel(previewUri))
                                    .crossfade(true)
                                    .fetcherFactory(galleroImageFetcherFactory(), ImageUriModel::class.java)
                                    .size(240, 336)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                    // The badge needs both showPageCounter here and pageCounter.visible inside
                    // Badge.
                    if (showPageCounter) {
                        Badge(
                            modifier = Modifier.constrainAs(badge) {
                                top.linkTo(image.top)
                                end.linkTo(image.end)
                            },
                            config = config.pageCounter,
                            value = pagesCount
                        )
                    }
                }
            }

            is TextButtonMode -> {
                val accessibilityString = config.accessibilityDescription.textValue
                val string = config.style.text.textValue
                // The formatted label lives in remembered state seeded on first composition. For a
                // format text like "%d pages" with pagesCount 3, the seed is "3 pages".
                val formattedString = remember {
                    mutableStateOf(string.format(pagesCount))
                }
                // The effect restarts whenever pagesCount changes and reformats the label. The new
                // count therefore shows after the effect runs, one recomposition after the change.
                LaunchedEffect(pagesCount) {
                    formattedString.value = string.format(pagesCount)
                }
                // The text button sets its own description and button role, and reports its bounds
                // under the same "previewRect" key as the thumbnail. The 4 dp horizontal padding
                // keeps it narrow enough for the 125 dp column.
                Button(
                    modifier = Modifier
                        .semantics {
                            contentDescription = accessibilityString
                            role = Role.Button
                        }
                        .onGloballyPositioned { coordinates ->
                            localAnimationMetadata["previewRect"] = coordinates.boundsInWindow()
                        },
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                    onClick = onClicked, content = {
                        Text(
                            text = formattedString.value,
                            style = LocalGalleroTheme.current.typography.body.copy(
                                color = config.style.color.colorOrPalette()
                            )
                        )
                    })
            }

            is NoButtonMode -> {}

            else -> {}
        }
    }
}

/**
 * An IDE preview on a 100x500 dp canvas that renders only an empty GalleroDocumentPreview wrapper.
 */
@Preview(heightDp = 500, widthDp = 100)
@Composable
private fun verticalCameraBar() {
    GalleroDocumentPreview {

    }
}
